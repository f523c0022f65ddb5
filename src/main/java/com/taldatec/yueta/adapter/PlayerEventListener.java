/*
 * Reacts to the voice player's actions for WishResponsePeopleAdapter, pairing each action with a
 * PlayerController call and a d.a() call. Tapping a clip binds its player to the controller. If
 * the clip is cached, it is played from the cache on a new thread. Otherwise a download is queued
 * and its result goes to the adapter's downloadListener.
 */
package com.taldatec.yueta.adapter;

import com.googlecode.androidilbc.d;
import com.taldatec.net.download.CachedDownloadTask;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.YueTaPlayer;

class PlayerEventListener implements ChatActionListener {
	final WishResponsePeopleAdapter adapter;

	PlayerEventListener(WishResponsePeopleAdapter wishResponsePeopleAdapter) {
		this.adapter = wishResponsePeopleAdapter;
	}

	@Override
	public void onClear() {
		adapter.audioManager.play();
		d.a().h();
	}

	@Override
	public void onInsert(String url) {
		// Players are found by clip URL, and getView fills playerMap, so a URL that no row has
		// shown has no player and is ignored.
		YueTaPlayer mPlayer = (YueTaPlayer) adapter.playerMap.get(url);
		if (mPlayer == null) {
			Util.logError(url, "ERR player == null");
			return;
		}
		adapter.audioManager.bindPlayer(mPlayer);
		if (adapter.playThread != null && adapter.playThread.isAlive()) {
			adapter.playThread.interrupt();
		}

		// play from the local cache if present, otherwise download first
		if (BitmapCache.isCached(url)) {
			Util.logError("", "-------1:");
			adapter.playThread = new Thread(
					new StandbyPlayRunnable(this, url, mPlayer));
			adapter.playThread.start();
		} else {
			CachedDownloadTask task = new CachedDownloadTask(url, null);
			task.addListener(adapter.downloadListener);

			DownloadManager.getInstance().enqueue(adapter.activity, task);
			// Status 1 is set while the download is queued. AudioDownloadListener later resets it
			// or starts playback.
			mPlayer.setStatus(1, true);

		}

		Util.logError("WishResponsePeopleAdapter", "onStandbyClick url:" + url);
	}

	@Override
	public void onPlay() {
		adapter.audioManager.pause();
		d.a().i();
	}

	@Override
	public void onClose() {
		adapter.audioManager.resume();
		d.a().h();
	}

}
