/*
 * UI-thread task posted by AudioDownloadCallback after a successful download; it sets status 0x2,
 * with flag true, on the given player.
 */
package com.taldatec.yueta.contact;

import com.taldatec.yueta.widget.YueTaPlayer;

class AudioStartRunnable implements Runnable {

	final YueTaPlayer player;
	final AudioDownloadCallback listener;
	
	AudioStartRunnable(AudioDownloadCallback listener, YueTaPlayer player) {
		this.player = player;
		this.listener = listener;
	}
	@Override
	public void run() {
		player.setStatus(0x2, true);
	}

	
}
