/*
 * Handles the play controls of comment audio players in WishDetailMyActivity. onInsert binds the
 * player registered for a URL. It then either plays cached bytes through PlayAudioTask on
 * refreshThread, or enqueues a download whose result reaches downloadListener. onPlay, onClose and
 * onClear act on the bound player through playerManager and on the object returned by
 * com.googlecode.androidilbc.d.a().
 */
package com.taldatec.yueta.wishing;

import com.taldatec.net.download.CachedDownloadTask;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.YueTaPlayer;

class PlayerControlListener implements ChatActionListener {

	final WishDetailMyActivity activity;

	PlayerControlListener(WishDetailMyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClear() {
		activity.playerManager.play();
		com.googlecode.androidilbc.d.a().h();
	}

	@Override
	public void onInsert(String url) {
		Util.logError("WishDetailMyActivity", "onStandbyClick url:" + url);
		YueTaPlayer player = (YueTaPlayer) activity.playerMap.get(url);
		if (player == null) {
			return;
		}
		activity.playerManager.bindPlayer(player);
		// Only one cached-playback thread is kept; a running one is interrupted before
		// refreshThread is replaced.
		if (activity.refreshThread != null && activity.refreshThread.isAlive()) {
			activity.refreshThread.interrupt();
		}
		// Cached audio is played on a background thread. Otherwise it is downloaded,
		// downloadListener takes over once it arrives, and the player shows state 1
		// meanwhile.
		if (BitmapCache.isCached(url)) {
			activity.refreshThread = new Thread(new PlayAudioTask(this, url, player));
			activity.refreshThread.start();
		} else {
			CachedDownloadTask task = new CachedDownloadTask(url, null);
			task.addListener(activity.downloadListener);
			DownloadManager.getInstance().enqueue(activity.context, task);
			if (player != null) {
				player.setStatus(1, true);
			}
		}
	}

	@Override
	public void onPlay() {
		// Expects player to have been set, as onInsert does.
		activity.playerManager.player.invalidate();
		activity.playerManager.pause();
		com.googlecode.androidilbc.d.a().i();
	}

	/**
	 * Counterpart of onPlay: redraws the bound player and resumes playerManager instead of pausing
	 * it.
	 */
	@Override
	public void onClose() {
		activity.playerManager.player.invalidate();
		activity.playerManager.resume();
		com.googlecode.androidilbc.d.a().h();
	}

}
