/*
 * Sets status 2 on both the bound player widget and the controller's player wrapper.
 * VoiceDownloadListener posts it to the UI thread.
 */
package com.taldatec.yueta.chat;

import com.taldatec.yueta.widget.YueTaPlayer;

class VoicePlayRunnable implements Runnable {
  final VoiceDownloadListener owner;
  final YueTaPlayer player;
  VoicePlayRunnable(VoiceDownloadListener vdl, YueTaPlayer yp) {
    owner = vdl;
    player = yp;
  }
  @Override
  public void run() {
    player.setStatus(2, true);
    owner.chatController.voicePlayer.setStatus(2);
  }
}
