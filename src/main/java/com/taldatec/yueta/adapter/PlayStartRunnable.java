package com.taldatec.yueta.adapter;

class PlayStartRunnable implements Runnable {
	final StandbyTask task;
	PlayStartRunnable(StandbyTask task) {
	    this.task =task;
	}

	@Override
	public void run() {
	    // Runs on the UI thread and sets status 2 on the player the task was started for.
	    task.player.setStatus(2, true);
	}

}
