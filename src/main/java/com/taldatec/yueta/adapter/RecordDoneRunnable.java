/*
 * Posted to the UI thread by RecordTask. It sets status 2 on the player and the controller only if
 * the task's player is still the bound one.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.yueta.util.Util;

class RecordDoneRunnable implements Runnable {
	final RecordTask task;
	RecordDoneRunnable(RecordTask task) {
	    this.task = task;
	}

	@Override
	public void run() {
	    Util.logError(task.owner.logTag, "mPlayer:" + task.player);
	    if(task.player == task.owner.playerManager.player){
	        task.owner.playerManager.player.setStatus(2, true);
	        task.owner.playerManager.setStatus(2);
	    }
	}

}
