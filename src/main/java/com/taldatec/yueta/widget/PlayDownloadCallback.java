/*
 * Receives download results for a voice clip: on success the bytes go straight to the widget's
 * playAudio, and on error the url and exception are only logged.
 */
package com.taldatec.yueta.widget;

import com.taldatec.net.download.DownloadListener;
import com.taldatec.yueta.util.Util;

/**
 * Plays a pending recording once its download is done.
 */
class PlayDownloadCallback implements DownloadListener {
	final VoiceWithBtnWidget widget;

	PlayDownloadCallback(VoiceWithBtnWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onSuccess(String url, byte[] bytes) {
		widget.playAudio(bytes);
	}

	@Override
	public void onError(String url, Exception e) {
		Util.logError("VoiceWithBtnWidget", "onError url:" + url + " e:" + e);
	}
}
