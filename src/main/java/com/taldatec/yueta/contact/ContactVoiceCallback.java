/*
 * Reacts to a voice player's actions for one contact row and keeps the adapter's locationHelper in
 * step. onInsert downloads audio through DownloadManager, binds it to the player and sets the
 * player's status to 1. onPlay pauses locationHelper, onClose resumes it and onClear plays it.
 */
package com.taldatec.yueta.contact;

import com.taldatec.net.download.DownloadManager;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.YueTaPlayer;

class ContactVoiceCallback implements ChatActionListener {
    final OtherContactAdapter adapter;
    private String audioPath;
    private YueTaPlayer player;

    public ContactVoiceCallback(OtherContactAdapter adapter, String audioPath, YueTaPlayer player) {
        this.adapter = adapter;
        this.audioPath = audioPath;
        this.player = player;
    }

    @Override
    public void onClear() {
        adapter.locationHelper.play();
        com.googlecode.androidilbc.d.a().h();
    }

    @Override
    public void onInsert(String audioPath) {
        // The path stored at construction, not the argument, is what gets downloaded and bound to
        // the player.
        ContactMessageTask task = new ContactMessageTask(this, this.audioPath, null, adapter.imageListener);
        adapter.imageListener.bindView(this.audioPath, player);
        DownloadManager.getInstance().enqueue(adapter.context, task);
        adapter.locationHelper.bindPlayer(player);
        player.setStatus(1, true);
    }

    @Override
    public void onPlay() {
        adapter.locationHelper.pause();
        com.googlecode.androidilbc.d.a().i();
        com.googlecode.androidilbc.d.a().j();
    }

    @Override
    public void onClose() {
        adapter.locationHelper.resume();
    }
}
