/*
 * UI-thread step after a cached clip is handed over: it sets status 2 only if the player is still
 * bound.
 */
package com.taldatec.yueta.adapter;

class PlayRunnable implements Runnable {
	final StandbyPlayRunnable task;

	PlayRunnable(StandbyPlayRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.player == task.outer.adapter.audioManager.player) {
			task.player.setStatus(2, true);
		}

	}
}
