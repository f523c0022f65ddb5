/*
 * Runs d.a().b on the controller's pendingAudio bytes. VoiceDownloadListener starts it on a new
 * background thread after each voice download.
 */
package com.taldatec.yueta.chat;

import com.googlecode.androidilbc.d;

class AudioDecodeRunnable implements Runnable {
  final ChatController chatController;
  AudioDecodeRunnable(ChatController controller) {
    chatController = controller;
  }

  @Override
  public void run() {
    // Reads the shared field at run time rather than at construction, so it sees whatever bytes
    // were stored last.
    d.a().b(chatController.pendingAudio);
  }
}
