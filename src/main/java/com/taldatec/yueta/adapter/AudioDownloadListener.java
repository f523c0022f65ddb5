/*
 * Handles the result of an audio download for WishResponsePeopleAdapter. It acts only when the
 * URL's player in playerMap is still the player bound to the shared PlayerController. On failure
 * it posts a status reset to the UI thread. On success it stores the bytes on the adapter and
 * starts playTask on a new thread.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.net.download.DownloadListener;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.YueTaPlayer;

class AudioDownloadListener implements DownloadListener {
	final WishResponsePeopleAdapter adapter;

	AudioDownloadListener(WishResponsePeopleAdapter wishResponsePeopleAdapter) {
		this.adapter = wishResponsePeopleAdapter;
	}

	@Override
	public void onError(String url, Exception e) {
		Util.logError("WishResponsePeopleAdapter", "onError url:" + url
				+ " e:" + e);
		e.printStackTrace();
		YueTaPlayer mPlayer = (YueTaPlayer) adapter.playerMap.get(url);
		// A download whose player has since been unbound from the controller changes nothing.
		if (mPlayer == adapter.audioManager.player) {
			adapter.activity.runOnUiThread(new PlayerStopRunnable(this, mPlayer));

		}
	}

	@Override
	public void onSuccess(String url, byte[] bytes) {

		Util.logError("WishResponsePeopleAdapter", "DownloadListener ok. url:"
				+ url);
		YueTaPlayer mPlayer = (YueTaPlayer) adapter.playerMap.get(url);
		if (mPlayer != null && mPlayer == adapter.audioManager.player) {
			adapter.audioData = bytes;
			adapter.audioUrl = url;
			adapter.playTask.player = mPlayer;
			// Only one background thread is kept. A thread still running is interrupted before it
			// is replaced.
			if (adapter.downloadThread != null
					&& adapter.downloadThread.isAlive()) {
				adapter.downloadThread.interrupt();
			}
			adapter.downloadThread = new Thread(adapter.playTask);
			adapter.downloadThread.start();
		}

	}
}
