/*
 * Connects a chat row's voice player widget to the controller's shared voice player. onInsert
 * registers the row's player under the clip url with controller.audioListener, queues a download
 * of that url on DownloadManager keyed by the controller, and binds the player to
 * controller.voicePlayer. onClear starts playback on the shared player, onPlay pauses it and
 * onClose resumes it.
 */
package com.taldatec.yueta.chat;

import com.taldatec.net.download.DownloadManager;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.YueTaPlayer;

class AudioMessageListener implements ChatActionListener {

    final ChatController controller;

    private String url;

    private YueTaPlayer player;

    public AudioMessageListener(ChatController controller, String url,
        YueTaPlayer player) {
        this.controller = controller;
        this.url = url;
        this.player = player;
    }

    @Override
    public void onClear() {
        controller.voicePlayer.play();
        com.googlecode.androidilbc.d.a().h();
    }

    @Override
    public void onInsert(String voicePath) {
        AudioSendRequest sr = new AudioSendRequest(this, url, null,
            controller.audioListener);
        // The player is registered under the same url that sr downloads, which is how the adapter
        // pairs image views with downloads too.
        controller.audioListener.bindView(url, player);
        DownloadManager.getInstance().enqueue(controller, sr);
        controller.voicePlayer.bindPlayer(player);

        player.setStatus(1, true);
    }

    @Override
    public void onPlay() {
        controller.voicePlayer.pause();
        com.googlecode.androidilbc.d.a().i();
    }

    @Override
    public void onClose() {
        controller.voicePlayer.resume();
    }

}
