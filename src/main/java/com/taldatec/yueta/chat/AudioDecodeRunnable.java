package com.taldatec.yueta.chat;

import com.googlecode.androidilbc.AudioPlayer;

class AudioDecodeRunnable implements Runnable {
  final ChatController chatController;
  AudioDecodeRunnable(ChatController controller) {
    chatController = controller;
  }

  /**
   * Runs off the UI thread and plays whatever pendingAudio holds at that moment.
   */
  @Override
  public void run() {
    AudioPlayer.getInstance().play(chatController.pendingAudio);
  }
}
