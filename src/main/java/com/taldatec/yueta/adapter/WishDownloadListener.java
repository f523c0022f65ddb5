/*
 * Receives the results of the audio downloads that PlayerCallback.onInsert enqueues. onError posts
 * ErrorPlayRunnable only when the url's player in playerMap is the controller's bound one.
 * onSuccess returns if the adapter is stopped or that player is missing or not bound. Otherwise it
 * stores the bytes and url on the adapter, points recordTask at the player, and runs it on a fresh
 * downloadThread after interrupting a live earlier one.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.YueTaPlayer;

 class WishDownloadListener implements
		com.taldatec.net.download.DownloadListener {
	final WishAdapter owner;

	WishDownloadListener(WishAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onError(String url, Exception e) {
	    Util.logError(owner.logTag, "onError url:" + url + " e:" + e);
	    e.printStackTrace();
		YueTaPlayer p = (YueTaPlayer) owner.playerMap.get(url);
		if(p == owner.playerManager.player){
			owner.activity.runOnUiThread(new ErrorPlayRunnable(this, p));
		}
	}

	@Override
	public void onSuccess(String url, byte[] data) {
	    Util.logError(owner.logTag, "DownloadListener ok. url:" + url );
	    if(owner.stopped){
	        return;
	    }

		YueTaPlayer player = (YueTaPlayer) owner.playerMap.get(url);
		if(player == null || player != owner.playerManager.player){
		    return;
		}

		owner.audioData = data;
		owner.audioUrl = url;
		owner.recordTask.player = player;
		if(owner.downloadThread != null && owner.downloadThread.isAlive()){
			owner.downloadThread.interrupt();
		}

		owner.downloadThread = new Thread(owner.recordTask);
		owner.downloadThread.start();
	}

}
