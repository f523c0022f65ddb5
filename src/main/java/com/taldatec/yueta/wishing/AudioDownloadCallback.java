/*
 * Reacts to the end of an audio download by driving the player that the activity's playerMap
 * registers for the URL. On failure, the player is reset on the UI thread only if it is still the
 * one bound to playerManager. On success, the player is bound and set to status 2 on the UI
 * thread. Then stopPlaybackTask starts on a new thread, reading the downloaded bytes and URL from
 * activity fields.
 */
package com.taldatec.yueta.wishing;

import android.app.Activity;

import com.taldatec.net.download.DownloadListener;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.YueTaPlayer;

class AudioDownloadCallback implements DownloadListener {

	final WishDetailMyActivity activity;

	AudioDownloadCallback(WishDetailMyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String url, Exception e) {
		Util.logError("WishDetailMyActivity", "onError url:" + url + " e:" + e);
		e.printStackTrace();
		YueTaPlayer player = (YueTaPlayer) activity.playerMap.get(url);
		if (player == activity.playerManager.player) {
			activity.activity.runOnUiThread(new PlayStopOnUiRunnable(this, player));
		}
	}

	@Override
	public void onSuccess(String url, byte[] datas) {
		Util.logError("WishDetailMyActivity", "DownloadListener ok. url:" + url);
		YueTaPlayer player = (YueTaPlayer) activity.playerMap.get(url);
		if (player != null) {
			activity.playerManager.bindPlayer(player);
			((Activity) activity.context).runOnUiThread(new PlayStartOnUiRunnable(this, player));
			// Bytes and URL are handed over through activity fields for stopPlaybackTask. They
			// must be set before the thread starts.
			activity.imageBytes = datas;
			activity.pendingText = url;
			activity.detailThread = new Thread(activity.stopPlaybackTask);
			activity.detailThread.start();
		}
	}

}
