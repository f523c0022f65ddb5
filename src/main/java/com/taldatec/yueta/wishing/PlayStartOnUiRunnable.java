/*
 * Posted to the UI thread after a successful download; sets both the player widget and
 * playerManager to status 2.
 */
package com.taldatec.yueta.wishing;

import com.taldatec.yueta.widget.YueTaPlayer;

class PlayStartOnUiRunnable implements Runnable {
	final AudioDownloadCallback owner;
	final YueTaPlayer player;

	PlayStartOnUiRunnable(AudioDownloadCallback owner, YueTaPlayer player) {
		this.owner = owner;
		this.player = player;
	}

	@Override
	public void run() {
		player.setStatus(2, true);
		owner.activity.playerManager.setStatus(2);
	}
}
