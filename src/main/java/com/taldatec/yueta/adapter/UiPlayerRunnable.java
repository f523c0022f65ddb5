/*
 * UI-thread finish of CacheAudioTask. If the task's player is still the one bound to
 * PlayerController, it sets both the player and the controller to status 2.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.yueta.util.Util;

class UiPlayerRunnable implements Runnable {
	final CacheAudioTask task;

	UiPlayerRunnable(CacheAudioTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Util.logError("WishResponsePeopleAdapter", "mPlayer:" + task.player);
		if (task.player == task.adapter.audioManager.player) {
			task.adapter.audioManager.player
					.setStatus(2, true);
			task.adapter.audioManager.setStatus(2);
		}
	}
}
