/*
 * Turns server pushes about comments and relationship changes into stored system messages and
 * preference state. requestPushMessages subscribes to the pushes. PushReceiver, registered in the
 * constructor, unwraps each push's data map and calls saveSystemMessage or onRelationPush. Shared
 * preferences hold new-contact counters for Fans and Friend and an updated flag for each of
 * Friend, Follow and Fans. Each write is committed, and count changes are announced with
 * new_contact_count_updated so the UI can redraw.
 */
package com.taldatec.yueta.chatnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.ContactType;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.Comment;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;

public class PushNotifier {
  private BroadcastReceiver receiver = new PushReceiver(this);
  
  private Context context;

  public PushNotifier(Context context) {
    this.context = context;
    
    this.registerReceivers();
  }
 
  /**
   * <p>
   * Stores a comment push as a system message.
   * </p> 
   */
  void saveSystemMessage(MsgValues incomingMsg) {
    Comment msg = new Comment();
    
    msg.values[1] = incomingMsg.getText("comment_uid");
    msg.values[9] = msg.values[1];

    msg.values[2] = incomingMsg.getText("head_img");
    msg.values[3] = incomingMsg.getText("nick");
    msg.values[4] = incomingMsg.getText("content");
    msg.values[5] = incomingMsg.getText("time");
    msg.values[6] = incomingMsg.getText("wish_id");

    msg.values[7] = incomingMsg.getText("type");

    msg.values[8] = incomingMsg.getText("sex");
    msg.values[10] = incomingMsg.getText("comment_id");

    msg.values[11] = incomingMsg.getText("record_time");

    YuetaDatabaseHelper.getInstance(context).insertSystemMessage(msg);
    
    context.sendBroadcast(new Intent("com.taldatec.yueta.action.system_message_updated"));
  }
  
  private void registerReceivers() {
    IntentFilter f = new IntentFilter();
    
    f.addAction("com.taldatec.yueta.action.receive_comment_push_msg");
    f.addAction("com.taldatec.yueta.action.receive_relation_push_msg");
    
    // On API 33 and later the receiver is registered as not exported, so only this app's
    // broadcasts reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, f, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(receiver, f);
    }
  }
  
  

  
  /**
   * Fills fewer slots than a comment push: there is no content, wish id, comment id or record
   * time. The type string picks the side effects; a type that matches no branch changes nothing.
   */
  void onRelationPush(MsgValues incomingMsg) {
    Comment msg = new Comment();
    msg.values[9] = incomingMsg.getText("uid");

    msg.values[2] = incomingMsg.getText("head_img");
    msg.values[3] = incomingMsg.getText("nick");
    msg.values[5] = incomingMsg.getText("time");

    msg.values[7] = incomingMsg.getText("type");

    msg.values[8] = incomingMsg.getText("sex");

    String type = incomingMsg.getText("type");
    
    // This is the only branch that stores a system message. It also bumps the Fans counter, flags
    // Fans as updated and notifies the app.
    if ("10".equals(type)) {
      
      YuetaDatabaseHelper.getInstance(context).insertSystemMessage(msg);
      context.sendBroadcast(new Intent("com.taldatec.yueta.action.system_message_updated"));
      
      this.incrementNewContactCount(ContactType.Fans);

      this.setContactUpdated(ContactType.Fans, true);
      
      YuetaApp.getInstance().notifyContactMessageUpdated(true);
      
    } else if ("11".equals(type)) {
      
      this.setContactUpdated(ContactType.Fans, true);
      
    } else if ("20".equals(type)) {
      
      // Bumps only the Friend counter but flags all three lists, since one push can change several
      // relations.
      this.incrementNewContactCount(ContactType.Friend);

      this.setContactUpdated(ContactType.Friend, true);
      this.setContactUpdated(ContactType.Fans, true);
      this.setContactUpdated(ContactType.Follow, true);

      
      YuetaApp.getInstance().notifyContactMessageUpdated(true);
      
    } else if ("21".equals(type)) {
      
      this.setContactUpdated(ContactType.Friend, true);
      this.setContactUpdated(ContactType.Friend, true);
      this.setContactUpdated(ContactType.Fans, true);
      this.setContactUpdated(ContactType.Follow, true);
      
    } else if ("30".equals(type)) {
      
      this.setContactUpdated(ContactType.Friend, true);
      this.setContactUpdated(ContactType.Fans, true);
      this.setContactUpdated(ContactType.Follow, true);
      
    } else if ("31".equals(type)) {
    }
    
    // Sent for every type, including those that changed nothing.
    context.sendBroadcast(new Intent("com.taldatec.yueta.action.new_contact_count_updated"));
  }

  /**
   * Only Fans and Friend have counters; any other type returns 0. A counter that was never written
   * also reads as 0.
   */
  public int getNewContactCount(ContactType type) {
    int count = 0;
    SharedPreferences prefs = YuetaApp.getInstance().getPrefs();
    if (type == ContactType.Fans) {
      count = prefs.getInt("com.taldatec.yueta.key.new_fans_count", 0);
    } else if (type == ContactType.Friend) {
      count = prefs.getInt("com.taldatec.yueta.key.new_friend_count", 0);
    }
    
    return count;
  }
  
  public void requestPushMessages() {
    MessageQueueService.registerNamedHandler(
        context,
        false,
        "receive_comment",
        "wish",
        "com.taldatec.yueta.action.receive_comment_push_msg");
    // This server name and tag match the ones ContactManager.requestRelationSync registers, with a
    // different broadcast action.
    MessageQueueService.registerNamedHandler(
        context,
        false,
        "rec",
        "relation",
        "com.taldatec.yueta.action.receive_relation_push_msg");
  }

  /**
   * A type outside the three leaves the editor empty, so the commit changes nothing.
   */
  public void setContactUpdated(ContactType type, boolean updated) {
    SharedPreferences prefs = YuetaApp.getInstance().getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    
    switch (type) {
      case Friend:
        editor.putBoolean("com.taldatec.yueta.key.is_friends_updated", updated);
        break;
      case Follow:
        editor.putBoolean("com.taldatec.yueta.key.is_follows_updated", updated);
        break;
      case Fans:
        editor.putBoolean("com.taldatec.yueta.key.is_fans_updated", updated);
        break;
    }
    
    editor.commit();
  }

  /**
   * <p>
   * Clears the new contact count and the updated flag of the type.</p>
   */
  public void resetContactState(ContactType type) {
    
    if (YuetaApp.getInstance().getContactManager() == null)
      return;
    
    YuetaApp.getInstance().getContactManager().clearNewContactCount(type);
    YuetaApp.getInstance().getContactManager().setContactUpdated(type, false);
  }

  /**
   * Read, add one, write: a stored new_fans_count of 2 becomes 3. For Follow, nothing is written
   * and nothing is broadcast.
   */
  public void incrementNewContactCount(ContactType type) {
    int count = this.getNewContactCount(type);
    
    SharedPreferences prefs = YuetaApp.getInstance().getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    
    if (type == ContactType.Fans) {
      ++count;
      editor.putInt("com.taldatec.yueta.key.new_fans_count", count);
    } else if (type == ContactType.Friend) {
      ++count;
      editor.putInt("com.taldatec.yueta.key.new_friend_count", count);
    }
    
    editor.commit();
  }
  
  /**
   * Broadcasts new_contact_count_updated for any type, even when no counter was reset.
   */
  public void clearNewContactCount(ContactType type) {
    SharedPreferences prefs = YuetaApp.getInstance().getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    
    if (type == ContactType.Fans) {
      editor.putInt("com.taldatec.yueta.key.new_fans_count", 0);
    } else if (type == ContactType.Friend) {
      editor.putInt("com.taldatec.yueta.key.new_friend_count", 0);
    }
    
    editor.commit();
    
    context.sendBroadcast(new Intent("com.taldatec.yueta.action.new_contact_count_updated"));
  }
  
  /**
   * A flag that was never set reads as false, as does any type outside the three.
   */
  public boolean isContactUpdated(ContactType type) {
    SharedPreferences prefs = YuetaApp.getInstance().getPrefs();
   
    boolean isUpdated = false;
    switch (type) {
      case Friend:
        isUpdated = prefs.getBoolean("com.taldatec.yueta.key.is_friends_updated", false);
        break;
      case Follow:
        isUpdated = prefs.getBoolean("com.taldatec.yueta.key.is_follows_updated", false);
        break;
      case Fans:
        isUpdated = prefs.getBoolean("com.taldatec.yueta.key.is_fans_updated", false);
        break;
    }

    return isUpdated;
  }
}
