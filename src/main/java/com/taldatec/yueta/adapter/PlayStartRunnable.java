package com.taldatec.yueta.adapter;

class PlayStartRunnable implements Runnable {
	final StandbyTask task;
	PlayStartRunnable(StandbyTask task) {
	    this.task =task;
	}

	@Override
	public void run() {
	    // Runs on the UI thread and sets status 2 on the player the task was started for, if it is
	    // still the bound one.
	    if (task.player == task.owner.owner.playerManager.player) {
	        task.player.setStatus(2, true);
	    }
	}

}
