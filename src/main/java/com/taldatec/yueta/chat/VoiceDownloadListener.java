/*
 * Handles a finished voice download. It binds the row's player widget to the controller's player
 * wrapper, posts a status change to the UI thread and starts a background thread on the downloaded
 * bytes.
 */
package com.taldatec.yueta.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.taldatec.net.download.ImageViewHandler;
import com.taldatec.yueta.widget.YueTaPlayer;

/**
 * 监听语音下载情况
 */
class VoiceDownloadListener extends ImageViewHandler {
  final ChatController chatController;
    VoiceDownloadListener(ChatController chatController) {
        super();

        this.chatController = chatController;
    }

    @Override
    public void onImageLoaded(View imageView, String uri, byte[] data, Bitmap loadedImage) {
      // The loaded view must be a YueTaPlayer; any other view type fails this cast.
      YueTaPlayer player = (YueTaPlayer)imageView;
      chatController.voicePlayer.bindPlayer(player);
      // Widget updates are posted to the UI thread because this callback may arrive on another
      // thread.
      chatController.activity.runOnUiThread(new VoicePlayRunnable(this, player));
      // Stored before the thread starts, because audioRunnable reads pendingAudio when it runs
      // rather than taking the bytes as an argument.
      chatController.pendingAudio = data;
      new Thread(chatController.audioRunnable).start();
    }
}
