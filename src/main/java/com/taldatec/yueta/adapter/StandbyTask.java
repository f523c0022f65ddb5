/*
 * Started on a new thread by PlayerCallback.onInsert when the audio bytes are already in
 * BitmapCache. It calls d.a().j, passes the cached bytes to d.a().b, calls d.a().h, then posts
 * PlayStartRunnable to the UI thread.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.widget.YueTaPlayer;

 class StandbyTask implements Runnable {
	final PlayerCallback owner;
	 final String url;
	final YueTaPlayer player;
	StandbyTask(PlayerCallback owner, String url , YueTaPlayer player) {
	    this.owner = owner;
	    this.url = url;
	    this.player =player;
	}

	@Override
	public void run() {
		com.googlecode.androidilbc.d.a().j();
	    com.googlecode.androidilbc.d.a().b(BitmapCache.getCachedBytes(url));
		com.googlecode.androidilbc.d.a().h();
		owner.owner. activity.runOnUiThread(new PlayStartRunnable(this));
	}

}
