/*
 * Receives the reply to ChatController's "is_friend" request and updates the controller's friend
 * flag and input bar from it.
 */
package com.taldatec.yueta.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.YuetaApp;

class FriendResponseReceiver extends BroadcastReceiver {
  final ChatController chatController;
  FriendResponseReceiver(ChatController controller) {
    chatController = controller;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
	  // The presence of the "inc_pmsg" extra alone marks the partner as a friend; its content is
	  // not read.
	  if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
		  chatController.isFriend = true;
		  chatController.bottomBar.setIsFriend(chatController.isFriend);
	  }
	  else {
	      // Without the extra, isFriend falls back to isSuccessCode(toUid). The bar is still set
	      // to non-friend and switched to text input whatever that result is.
	      chatController.isFriend = YuetaApp.getInstance().isSuccessCode(chatController.toUid);
	      chatController.bottomBar.setIsFriend(false);
	      chatController.bottomBar.showTextInput();
	  }
  }
}
