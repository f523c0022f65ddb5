/*
 * Dispatches broadcasts to ContactManager by action. Most branches read the serialized request and
 * reply MsgValues from the req_msg and inc_pmsg extras and hand them on. The interest and
 * delete-interest branches drop the broadcast when either extra is missing. A contact-list
 * broadcast with no reply is treated as a failure. Lib-info and count replies are handled only
 * when inc_pmsg is present.
 */
package com.taldatec.yueta.chatnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.MsgValues;

class ContactReceiver extends BroadcastReceiver {

  /**
   * Set once in the constructor; every branch calls into this manager.
   */
  final ContactManager manager;
  
  ContactReceiver(ContactManager m){
    super();
    
    manager = m;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if ("com.taldatec.action.chat_message_data_updated".equals(intent.getAction())) {
      // Rebuilds the latest-contact entry from the newest chat row whenever chat data changes.
      manager.updateLatestContact();
    } else if ("com.taldatec.yueta.action.interest_response_received".equals(intent.getAction())) {
      
      MsgValues requestMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.req_msg");
      MsgValues incomingMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
      
      if (requestMsg == null || incomingMsg == null) {
        return;
      }
      
      manager.onInterestResponse(incomingMsg, requestMsg);
    
    } else if ("com.taldatec.yueta.action.del_interest_response_received".equals(intent.getAction())) {
      
      MsgValues requestMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.req_msg");
      MsgValues incomingMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
      
      if (requestMsg == null || incomingMsg == null) {
        return;
      }
      
      manager.onDeleteInterest(incomingMsg, requestMsg);
    
    } else if ("com.taldatec.yueta.action.black_list_response_received".equals(intent.getAction())) {
      MsgValues requestMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.req_msg");
      MsgValues incomingMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");

      // onRelationChanged reads only the request's p map; incomingMsg is passed along but not read
      // there.
      manager.onRelationChanged(incomingMsg, requestMsg);
    } else if ("com.taldatec.yueta.action.contact_list_received".equals(intent.getAction())) {
      
      MsgValues incomingMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
      // The absence of a reply is what marks a failed request. The failure handler then gets the
      // original request, whose a field names the list type, and the error extra.
      if (incomingMsg != null) {
        manager.onContactListReceived(incomingMsg);
      } else {
        // request failed
        MsgValues requestMsg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.req_msg");
        Exception error = (Exception) intent.getSerializableExtra("com.taldatec.yueta.error");
        manager.onContactListFailed(requestMsg, error);
      }
        
    } else if ("com.taldatec.yueta.receive_lib_info".equals(intent.getAction())) {
      
      // Without inc_pmsg nothing happens, so no distances are written and no update is broadcast.
      if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
        MsgValues inc = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
        MsgValues req = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.req_msg");
        manager.onLibInfoReceived(inc, req);
      }
    } else if ("com.taldatec.yueta.receive_contact_count".equals(intent.getAction())){
    	
    	// Receive the relation count.
    	if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
    		MsgValues inc = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			// Only the inner data map is passed on, so saveContactCounts reads the counts directly
			// from it; a reply with no data map is ignored.
			MsgValues data = inc.getMap("data");
			if (data != null) {
				manager.saveContactCounts(data);
			}
    	}
    }
  }

}
