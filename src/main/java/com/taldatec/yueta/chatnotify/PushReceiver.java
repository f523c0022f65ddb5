/*
 * Unwraps push broadcasts for PushNotifier. For both actions it reads the inc_pmsg extra, takes
 * its data map and passes it on. A missing extra or data map drops the push.
 */
package com.taldatec.yueta.chatnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.MsgValues;

class PushReceiver extends BroadcastReceiver {

  final PushNotifier notifier;
  
  PushReceiver(PushNotifier notifier) {
    super();
    
    this.notifier = notifier;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.taldatec.yueta.action.receive_comment_push_msg")) {
      
      // save to database & update ui
      if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
        MsgValues incomingMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
        // Only the inner data map reaches the notifier, which reads the push fields directly from
        // it.
        MsgValues msg = incomingMsg.getMap("data");
        if (msg != null) {
          notifier.saveSystemMessage(msg);
        }
      }
    } else if (intent.getAction().equals("com.taldatec.yueta.action.receive_relation_push_msg")) {
      if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
        MsgValues incomingMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
        MsgValues msg = incomingMsg.getMap("data");
        
        if (msg != null) {
          // onRelationPush gets the same inner data map and branches on its type field.
          notifier.onRelationPush(msg);
        }
      }
      
    }
  }

}
