/*
 * Posted to the UI thread after a failed download; sets the player widget to status 0 with false
 * as the second argument.
 */
package com.taldatec.yueta.wishing;

import com.taldatec.yueta.widget.YueTaPlayer;

class PlayStopOnUiRunnable implements Runnable {
	final AudioDownloadCallback owner;
	final YueTaPlayer player;

	PlayStopOnUiRunnable(AudioDownloadCallback owner, YueTaPlayer player) {
		this.owner = owner;
		this.player = player;
	}

	@Override
	public void run() {
		player.setStatus(0, false);
	}
}
