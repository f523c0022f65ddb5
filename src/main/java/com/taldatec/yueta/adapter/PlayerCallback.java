/*
 * Handles YueTaPlayer actions for WishAdapter rows. onInsert binds the tapped player in the shared
 * PlayerController and interrupts any live playThread. If the audio url is in BitmapCache it runs
 * StandbyTask on a new thread; otherwise it enqueues a download whose result reaches
 * WishDownloadListener and shows status 1 meanwhile. onPlay, onClose and onClear call pause,
 * resume and play on the controller, each followed by a call on com.googlecode.androidilbc.d.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.net.download.CachedDownloadTask;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.YueTaPlayer;

class PlayerCallback implements ChatActionListener {
final WishAdapter owner;
    PlayerCallback(WishAdapter owner) {
		this.owner = owner;
	}

    @Override
    public void onClear() {
        owner.playerManager.play();
    	com.googlecode.androidilbc.d.a().h();
    }

    @Override
    public void onInsert(String url) {
    	
        // playerMap is filled by WishAdapter.getView, so a url whose row was never bound has no
        // player, and nothing happens beyond the log.
        YueTaPlayer player = (YueTaPlayer) owner.playerMap.get(url);
        if (player == null) {
            Util.logError(url, "ERR player == null");
        }
        else{
            owner.playerManager.bindPlayer(player);
            
            if(owner.playThread != null && owner.playThread.isAlive()){
                owner.playThread.interrupt();
            }
            
            if(BitmapCache.isCached(url)){
            	Util.logError("", "-------1:");
                owner.playThread = new Thread(new StandbyTask(this, url,player));
                owner.playThread.start();
            }
            else{
            	
                CachedDownloadTask task = new CachedDownloadTask(url, null);
                task.addListener(owner.downloadListener);
                DownloadManager.getInstance().enqueue(owner.activity, task);
                player.setStatus(1, true);
            }
        	
            Util.logError(owner.logTag, "onStandbyClick url:" + url);
        }
    }

    @Override
    public void onPlay() {
        owner.playerManager.pause();
    	com.googlecode.androidilbc.d.a().i();
    }

    @Override
    public void onClose() {
    	owner.playerManager.resume();
    	com.googlecode.androidilbc.d.a().h();
    }

}
