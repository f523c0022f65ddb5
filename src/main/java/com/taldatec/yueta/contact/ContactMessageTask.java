/*
 * A download task that also keeps the voice callback which created it; the URL, request and
 * handler go straight to ViewDownloadTask.
 */
package com.taldatec.yueta.contact;

import com.taldatec.net.download.ImageViewHandler;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.model.ImageRequest;

class ContactMessageTask extends ViewDownloadTask {
    final ContactVoiceCallback voiceCallback;

    ContactMessageTask(ContactVoiceCallback voiceCallback, String url, ImageRequest request, ImageViewHandler handler) {
        super(url, request, handler);
        this.voiceCallback = voiceCallback;
    }
}
