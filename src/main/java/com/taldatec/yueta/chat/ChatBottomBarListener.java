/*
 * Forwards the chat bottom bar's callbacks to the owning ChatController. Sends typed text,
 * recorded audio, pictures and locations through the controller's send methods. Keeps the message
 * list's bottom padding in step with the bar's height so the newest row stays visible.
 */
package com.taldatec.yueta.chat;

import com.taldatec.yueta.model.ContentType;
import com.taldatec.yueta.widget.ChatWidgetCallback;

class ChatBottomBarListener extends ChatWidgetCallback {
  final ChatController chatController;
  ChatBottomBarListener(ChatController controller) {
    chatController = controller;
  }

  @Override
  public void onStop() {
    // Both the controller's player wrapper and its bound player can be null when no voice message
    // has been played, hence the double check.
    if (chatController.voicePlayer != null && chatController.voicePlayer.player != null) {
      chatController.voicePlayer.player.setStatus(0, true);
    }
  }

  @Override
  public void onProgress(int height) {
	  // Pads the list by the bar's current height, then selects the last cursor row so the latest
	  // message is not hidden behind the bar.
	  chatController.messageList.setPadding(0, 0, 0, height);
	  chatController.messageList.setSelection(chatController.messageCursor.getCount() - 1);
    super.onProgress(height);
  }

  @Override
  public void onMessage(String message) {
    chatController.sendTyped(message, ContentType.Text);
  }

  @Override
  public void onMessageAt(String message, int second) {
    // The int argument is passed through as the recording duration, which sendMessage stores with
    // setRecordTime.
    chatController.sendMessage(message, ContentType.Audio, second);
  }

  @Override
  public void onSeek(int newProgress) {
	  chatController.messageList.setPadding(0, 0, 0, newProgress);
	  chatController.messageList.setSelection(chatController.messageCursor.getCount() - 1);
    super.onSeek(newProgress);
  }

  @Override
  public void onError(String message) {
    // onError and onResult both hand the string to sendPicture as a local image path.
    chatController.sendPicture(message);
  }

  @Override
  public void onResult(String message) {
    chatController.sendPicture(message);
  }

  @Override
  public void onWarning(String message) { // location
    // Sends the string as the message content with type Location.
    chatController.sendTyped(message, ContentType.Location);
    super.onWarning(message);
  }
}
