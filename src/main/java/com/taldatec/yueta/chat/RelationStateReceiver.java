/*
 * Reacts to relation-change pushes by updating the controller's friend flag and input bar
 * according to the numeric type in the message's "data" map.
 */
package com.taldatec.yueta.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.MsgValues;

class RelationStateReceiver extends BroadcastReceiver {
  final ChatController chatController;
  RelationStateReceiver(ChatController controller) {
    chatController = controller;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
	  if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
		MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
		// A message without a "data" map is ignored.
		MsgValues data = msg.getMap("data");
	    if (data == null) {
	    	return;
	    }
	    
	    // A missing type reads as -1, so the negative check drops it.
	    int type = data.getInt("type", -1);
	    if (type < 0) {
	    	return;
	    }
	    switch (type) {
	      case 20:
	    	  // Type 20 sets the friend flag directly without forcing an input mode.
	    	  chatController.isFriend = true;
	          chatController.bottomBar.setIsFriend(chatController.isFriend);
	    	  break;
	      case 21:
	    	  // Types 21, 11 and 30 take identical steps. Each recomputes the flag from
	    	  // isSuccessCode, forces text input, then applies the flag to the bar. Any other type
	    	  // changes nothing.
	    	  chatController.isFriend = YuetaApp.getInstance().isSuccessCode(chatController.toUid);
              chatController.bottomBar.showTextInput();
              chatController.bottomBar.setIsFriend(chatController.isFriend);
	    	  break;
	      case 11:
	    	  chatController.isFriend = YuetaApp.getInstance().isSuccessCode(chatController.toUid);
              chatController.bottomBar.showTextInput();
              chatController.bottomBar.setIsFriend(chatController.isFriend);
	    	  break;
	      case 30:
	    	  chatController.isFriend = YuetaApp.getInstance().isSuccessCode(chatController.toUid);
              chatController.bottomBar.showTextInput();
              chatController.bottomBar.setIsFriend(chatController.isFriend);
	    	  break;
	    }
	  }	
  }
}
