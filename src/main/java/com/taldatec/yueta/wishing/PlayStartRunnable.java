/*
 * Sets the task's player to status 2 on the UI thread, unless another player has been bound since.
 */
package com.taldatec.yueta.wishing;

class PlayStartRunnable implements Runnable {
	final PlayAudioTask task;

	PlayStartRunnable(PlayAudioTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.player == task.listener.activity.playerManager.player) {
			task.player.setStatus(2, true);
		}
	}
}
