/*
 * UI-thread task for a player whose audio has just loaded. It sets status 0x2 on the player and
 * status 0x2 on the adapter's shared PlayerController.
 */
package com.taldatec.yueta.contact;

import com.taldatec.yueta.widget.YueTaPlayer;

class OtherContactAudioStartRunnable implements Runnable {
	
	final YueTaPlayer player;
	final OtherContactImageListener listener;
	
	OtherContactAudioStartRunnable(OtherContactImageListener listener, YueTaPlayer player) {
		this.player = player;
		this.listener = listener;
	}

	@Override
	public void run() {
		player.setStatus(0x2, true);
		this.listener.adapter.locationHelper.setStatus(0x2);
	}

	

}
