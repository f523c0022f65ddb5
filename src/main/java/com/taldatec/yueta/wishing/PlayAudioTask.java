/*
 * Runs on its own thread for audio that is already cached. It makes three calls on the object
 * returned by com.googlecode.androidilbc.d.a(), passing the cached bytes for url in the middle
 * one, then posts PlayStartRunnable to the UI thread.
 */
package com.taldatec.yueta.wishing;

import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.widget.YueTaPlayer;

class PlayAudioTask implements Runnable {
	final PlayerControlListener listener;
	final String url;
	final YueTaPlayer player;

	PlayAudioTask(PlayerControlListener listener, String url, YueTaPlayer player) {
		this.listener = listener;
		this.url = url;
		this.player = player;
	}

	@Override
	public void run() {
		com.googlecode.androidilbc.d.a().j();
		com.googlecode.androidilbc.d.a().b(BitmapCache.getCachedBytes(url));
		com.googlecode.androidilbc.d.a().h();
		listener.activity.activity.runOnUiThread(new PlayStartRunnable(this));
	}
}
