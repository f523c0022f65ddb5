/*
 * A download task for a voice clip that adds one thing to ViewDownloadTask: a back reference to
 * the AudioMessageListener that queued it.
 */
package com.taldatec.yueta.chat;

import com.taldatec.net.download.ImageViewHandler;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.model.ImageRequest;

class AudioSendRequest extends ViewDownloadTask {

    final AudioMessageListener owner;

    AudioSendRequest(AudioMessageListener owner, String url,
        ImageRequest imageRequest, ImageViewHandler targetHandler) {
        super(url, imageRequest, targetHandler);
        this.owner = owner;
    }

}
