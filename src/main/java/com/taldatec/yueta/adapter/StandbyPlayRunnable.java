/*
 * Background step for a clip already in the local cache. It calls d.a().j(), passes the cached
 * bytes from BitmapCache to d.a().b, calls d.a().h(), then posts PlayRunnable to the UI thread.
 */
package com.taldatec.yueta.adapter;

import com.googlecode.androidilbc.d;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.widget.YueTaPlayer;

class StandbyPlayRunnable implements Runnable {
	final PlayerEventListener outer;
	final String url;
	final YueTaPlayer player;

	StandbyPlayRunnable(PlayerEventListener playerEventListener, String url, YueTaPlayer player) {
		this.outer = playerEventListener;
		this.url = url;
		this.player = player;
	}

	@Override
	public void run() {
		d.a().j();
		d.a().b(BitmapCache.getCachedBytes(url));
		d.a().h();
		outer.adapter.activity.runOnUiThread(new PlayRunnable(this));

	}
}
