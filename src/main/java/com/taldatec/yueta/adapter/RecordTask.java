/*
 * On its own thread, passes the downloaded owner.audioData to d.a().b, then posts
 * RecordDoneRunnable to the UI thread.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.yueta.util.PlayerTask;

 class RecordTask  extends  PlayerTask {
	final WishAdapter owner;
	RecordTask(WishAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		com.googlecode.androidilbc.d.a().b(owner.audioData);

		owner.activity.runOnUiThread(new RecordDoneRunnable(this));
	}

}
