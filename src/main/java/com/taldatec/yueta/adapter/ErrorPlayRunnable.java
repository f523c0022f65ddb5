/*
 * Run on the UI thread by WishDownloadListener.onError to set status 0, with false, on the player
 * whose audio download failed.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.yueta.widget.YueTaPlayer;

class ErrorPlayRunnable implements Runnable {
	final WishDownloadListener listener;
	final YueTaPlayer player;
	ErrorPlayRunnable(WishDownloadListener listener, YueTaPlayer p) {
	    this.listener = listener;
	    this.player = p;
	}

	@Override
	public void run() {
		player.setStatus(0, false);
	}

}
