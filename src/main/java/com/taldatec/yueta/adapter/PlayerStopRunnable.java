/*
 * Runs on the UI thread after an audio download fails, and sets the player back to status 0 with
 * false as the second argument.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.yueta.widget.YueTaPlayer;

class PlayerStopRunnable implements Runnable {
	final AudioDownloadListener parent;
	final YueTaPlayer player;

	PlayerStopRunnable(AudioDownloadListener audioDownloadListener, YueTaPlayer player) {
		this.parent = audioDownloadListener;
		this.player = player;
	}

	@Override
	public void run() {
		player.setStatus(0, false);
	}
}
