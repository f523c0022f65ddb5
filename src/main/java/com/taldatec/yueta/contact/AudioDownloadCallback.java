/*
 * Download listener for voice audio. When bytes arrive for a key that has a registered player
 * view, it marks that player on the UI thread. It then starts a new thread that passes the bytes
 * on. Errors are ignored.
 */
package com.taldatec.yueta.contact;

import android.app.Activity;

import com.taldatec.net.download.DownloadListener;
import com.taldatec.yueta.widget.YueTaPlayer;

class AudioDownloadCallback implements DownloadListener {
	
	final OtherContactAdapter adapter;
	
	AudioDownloadCallback(OtherContactAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onError(String paramString, Exception paramException) {
		
	}

	@Override
	public void onSuccess(String paramString, byte[] data) {
		// Only keys already put into playerViews are acted on; any other download is dropped
		// silently.
		YueTaPlayer player = (YueTaPlayer) adapter.playerViews.get(paramString);
		if (player != null) {
			((Activity) adapter.context).runOnUiThread(new AudioStartRunnable(this, player));
			// AudioDecodeRunnable reads audioData, so it is stored before the thread is started.
			adapter.audioData = data;
			adapter.audioKey = paramString;
			adapter.playThread = new Thread(adapter.playRunnable);
			adapter.playThread.start();
		}
	}

}
