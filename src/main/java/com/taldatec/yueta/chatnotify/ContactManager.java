/*
 * Keeps the local follow, fan and friend tables, the latest-contact list and the relationship
 * counts in step with server replies. Public methods build MsgValues requests, register a reply
 * action with MessageQueueService and send them. Replies come back as broadcasts that
 * ContactReceiver, registered in the constructor, routes to the package-private handlers. Those
 * handlers write to YuetaDatabaseHelper or shared preferences, then broadcast update actions so
 * screens can refresh. The three loading flags carry state from loadContacts to
 * onContactListReceived, where they decide whether a reply replaces a table or adds to it.
 */
package com.taldatec.yueta.chatnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.ContactType;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.Contact;
import com.taldatec.yueta.model.Direction;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.ReadStatus;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {

  private Context context;

  /**
   * Built with this manager so its onReceive can call back into the handlers below; the
   * constructor registers it.
   */
  private BroadcastReceiver receiver = new ContactReceiver(this);

  /**
   * One flag per contact type, set by loadContacts to its isReload argument and read when that
   * type's list reply arrives; requests of the same type in flight at once share the one flag.
   */
  private boolean fansLoading = false;
  private boolean followsLoading = false;
  private boolean friendsLoading = false;
  
  public ContactManager(Context context) {
    this.context = context;
    
    // Registering here means replies can be routed as soon as the object exists.
    this.registerReceiver();
  }
  
  /**
   * Reads f_uid from the request's p map, so the request must carry that map; a missing f_uid
   * becomes 0 and is passed to the delete as is. Only the Follow table changes, and only a Follow
   * update is broadcast.
   */
  final void onDeleteInterest(MsgValues incomingMsg, MsgValues requestMsg) {
    MsgValues par = requestMsg.getMap("p");
    
    final int uid = par.getInt("f_uid", 0);
    YuetaDatabaseHelper.getInstance(context).deleteUidFromTable(uid, ContactType.Follow);
    
    Intent i = new Intent("com.taldatec.yueta.action.contact_data_updated");
    i.putExtra("com.taldatec.yueta.key.contact_type", ContactType.Follow);
    context.sendBroadcast(i);
  }
  
  /**
   * Changes no stored data; it only tells Follow listeners to reload.
   */
  final void onInterestResponse(MsgValues incomingMsg, MsgValues requestMsg) {
    Intent updateIntent = new Intent("com.taldatec.yueta.action.contact_data_updated");
    updateIntent.putExtra("com.taldatec.yueta.key.contact_type", ContactType.Follow);
    context.sendBroadcast(updateIntent);
  }

  /**
   * Nothing happens when the request has no p map. Otherwise the user is removed from chats and
   * contacts and from all three relation tables, and then one latest-contact broadcast and three
   * typed broadcasts follow, one each for Fans, Follow and Friend.
   */
  final void onRelationChanged(MsgValues incomingMsg, MsgValues requestMsg) {
    MsgValues par = requestMsg.getMap("p");
    
    if (par != null){
      final int uid = par.getInt("f_uid", 0);
      
      YuetaDatabaseHelper.getInstance(context).deleteChatAndContact(uid);
      YuetaDatabaseHelper.getInstance(context).deleteUidFromTable(uid, ContactType.Fans);
      YuetaDatabaseHelper.getInstance(context).deleteUidFromTable(uid, ContactType.Follow);
      YuetaDatabaseHelper.getInstance(context).deleteUidFromTable(uid, ContactType.Friend);
      
       Intent i = new Intent("com.taldatec.yueta.action.latest_contact_data_updated");
       context.sendBroadcast(i);

       i = new Intent("com.taldatec.yueta.action.contact_data_updated");
       i.putExtra("com.taldatec.yueta.key.contact_type", ContactType.Fans);
       context.sendBroadcast(i);
      
       i = new Intent("com.taldatec.yueta.action.contact_data_updated");
       i.putExtra("com.taldatec.yueta.key.contact_type", ContactType.Follow);
       context.sendBroadcast(i);
      
       i = new Intent("com.taldatec.yueta.action.contact_data_updated");
       i.putExtra("com.taldatec.yueta.key.contact_type", ContactType.Friend);
       context.sendBroadcast(i);
    }
  }

  
  /**
   * Pairs the request's uid_array with the reply's data list by position. For example, with
   * uid_array ["12","34"] and data [1.5], uid 12 gets 1.5; reading index 1 throws, the catch
   * leaves distance at 0.0, and uid 34 is still written with 0.
   */
  final void onLibInfoReceived(MsgValues incomingMsg, MsgValues requestMsg) {
    ArrayList items = incomingMsg.getItems("data");
    MsgValues req = requestMsg.getMap("p");
    ArrayList uids = req.getArrayList("uid_array");
    
    for (int i = 0; i < uids.size(); i++) {
      // The uids are strings because requestContactDistances builds the array with String.valueOf.
      int uid = Util.toInt((String) uids.get(i));
      
      double distance = 0.0;
      try {
      distance = (Double) items.get(i);
      }catch (Exception e){
    	  e.printStackTrace();
      }
      YuetaDatabaseHelper.getInstance(context).updateContactDistance(uid, (float) distance);
    }
    
    Intent i = new Intent("com.taldatec.yueta.action.latest_contact_data_updated");
    context.sendBroadcast(i);
  }

  /**
   * Uses the last row of the chat message cursor as the newest message, so it depends on the order
   * queryAllChatMessages returns. An empty table returns early with no write and no broadcast.
   */
  final void updateLatestContact() {
    Cursor cur = YuetaDatabaseHelper.getInstance(context).queryAllChatMessages();
    if (cur.getCount() == 0) {
      YuetaDatabaseHelper.getInstance(context).closeCursor(cur);
      return;
    }
    
    cur.moveToLast();
    ChatMessage msg = new ChatMessage(cur);
    // The cursor is closed once the ChatMessage has been built from its current row.
    YuetaDatabaseHelper.getInstance(context).closeCursor(cur);
    
    // The stored contact is always the other party. For a sent message from 5 to 9, uid is 9 and
    // owner is 5. For a received message from 9 to 5, the result is the same.
    int uid = (int) (msg.getDirection() == Direction.Send ? msg.getToUid() : msg.getFromUid());
    int owner = (int) (msg.getDirection() == Direction.Send ? msg.getFromUid() : msg.getToUid());
    
    Message2 newMsg = new Message2();
    newMsg.setContent(msg.getContent());
    newMsg.setContentType(msg.getContentType());
    newMsg.setDistance((float) msg.getDistance());
    newMsg.setHeaderImg(msg.getHeadImg());
    // lastTime is the moment of this update, while recordTime keeps the message's own time.
    newMsg.setLastTime(System.currentTimeMillis());
    newMsg.setNick(msg.getNick());
    newMsg.setOwner(owner);
    newMsg.setRecordTime(msg.getRecordTime());
    newMsg.setSex(msg.getSex());
    newMsg.setUid(uid);
    // A message you sent marks the contact as responded, and a received one as not read.
    newMsg.setHasResponse(msg.getDirection() == Direction.Send ? ReadStatus.Responsed : ReadStatus.NotRead);
    newMsg.setGateway(msg.getGateway());
    newMsg.setFriend(msg.isRelation());
    
    this.saveLatestMessage(newMsg);
  }
  
  /**
   * Maps the request action back to a contact type; an unknown action sends nothing. Listeners get
   * is_ok false and the error object on the same query_contact_result action used for success.
   */
  void onContactListFailed(MsgValues incomingMsg, Exception error) {
    ContactType type;
    
    String action = incomingMsg.getText("a");
    
    if ("get_follows".equals(action)) {
      type = ContactType.Follow;
    } else if ("get_fans".equals(action)) {
      type = ContactType.Fans;
    } else if ("get_friends".equals(action)) {
      type = ContactType.Friend;
    } else {
      return;
    }
    
    Intent i = new Intent("com.taldatec.yueta.action.query_contact_result");
    i.putExtra("com.taldatec.yueta.key.contact_type", type);
    i.putExtra("com.taldatec.yueta.key.is_ok", false);
    i.putExtra("com.taldatec.yueta.key.error", error);
    context.sendBroadcast(i);
  }

  void onContactListReceived(MsgValues incomingMsg) {
    ContactType type;
    boolean flagJustReload;
    
    // The action picks the table type and the loading flag that loadContacts set for it. Unknown
    // actions are ignored.
    String action = incomingMsg.getText("a");
    
    if ("get_follows".equals(action)) {
      type = ContactType.Follow;
      flagJustReload = followsLoading;
    } else if ("get_friends".equals(action)) {
      type = ContactType.Friend;
      flagJustReload = friendsLoading;
    } else if ("get_fans".equals(action)) {
      type = ContactType.Fans;
      flagJustReload = fansLoading;
    } else {
      return;
    }
    
    // 新前拉取时间，先清空数据
    if (flagJustReload) {
      YuetaDatabaseHelper.getInstance(context).deleteTable(type);
    }
    
    // Each list element must be a MsgValues; each one is inserted as a row of the chosen type.
    ArrayList contacts = incomingMsg.getList("data");
    for (Object object : contacts) {
      Contact contact = new Contact((MsgValues) object);
      YuetaDatabaseHelper.getInstance(context).insertTableRecordWithName(contact, type);
    }

    Intent i = new Intent("com.taldatec.yueta.action.query_contact_result");
    i.putExtra("com.taldatec.yueta.key.contact_type", type);
    i.putExtra("com.taldatec.yueta.key.is_ok", true);
    // has_more is true when the page reached 10 entries, the page_size loadContacts asks for. A
    // reply of exactly 10 therefore reports more, even if the next page turns out empty.
    i.putExtra("com.taldatec.yueta.key.has_more", contacts.size() >= 10);
    context.sendBroadcast(i);
  }

  /**
   * <p>Update the counts of relationship.</p>
   */
  void saveContactCounts(MsgValues incomingMsg){
	  // -1 marks a field missing from the reply. Only non-negative values are written, so absent
	  // counts keep their stored value: a reply with only friends=3 updates friends_count alone.
	  final int friendsCount = incomingMsg.getInt("friends", -1);
	  final int followsCount = incomingMsg.getInt("follows", -1);
	  final int blacksCount = incomingMsg.getInt("blacks", -1);
	  final int fansCount = incomingMsg.getInt("fans", -1);
	  
	  SharedPreferences.Editor prefsEditor = YuetaApp.getInstance().getPrefs().edit();
	  if (friendsCount >= 0){
		  prefsEditor.putInt("com.taldatec.yueta.key.friends_count", friendsCount);
	  }
	  if (followsCount >= 0){
		  prefsEditor.putInt("com.taldatec.yueta.key.follows_count", followsCount);
	  }
	  if (blacksCount >= 0){
		  prefsEditor.putInt("com.taldatec.yueta.key.blacks_count", blacksCount);
	  }
	  if (fansCount >= 0){
		  prefsEditor.putInt("com.taldatec.yueta.key.fans_count", fansCount);
	  }
	  // commit writes before returning, so listeners of the broadcast below read the new counts.
	  prefsEditor.commit();
	  
	  context.sendBroadcast(new Intent("com.taldatec.yueta.action.contacts_count_updated"));
  }
  
  private void registerReceiver() {
    IntentFilter filter = new IntentFilter();
    
    filter.addAction("com.taldatec.action.chat_message_data_updated");

    filter.addAction("com.taldatec.yueta.action.relation_changes");
    
    filter.addAction("com.taldatec.yueta.action.contact_list_received");
    
    filter.addAction("com.taldatec.yueta.receive_lib_info");

    filter.addAction("com.taldatec.yueta.receive_contact_count");
    
    filter.addAction("com.taldatec.yueta.action.black_list_response_received");

    // On API 33 and later the receiver is registered as not exported, so only this app's
    // broadcasts reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(receiver, filter);
    }
  }
  
  /**
   * Subscribes to the relation server messages named rec and add_black, which then arrive as the
   * two given broadcast actions; it must run before those messages can be handled.
   */
  public void requestRelationSync() {
    MessageQueueService.registerNamedHandler(context, false, "rec", "relation", "com.taldatec.yueta.action.relation_changes");
    MessageQueueService.registerNamedHandler(context, false, "add_black", "relation", "com.taldatec.yueta.action.black_list_response_received");
  }

  /**
   * Reload path: page_index becomes 0 and the reply replaces the stored table.
   */
  public void refreshContacts(ContactType type) {
    this.loadContacts(type, true);
  }
  
  /**
   * The cursor is opened only for its row count, which becomes page_index when isReload is false.
   * With 23 stored rows that gives page_index 23 and page_size 10, and the rows are added to the
   * table. Types other than the three map to get_follows and set followsLoading.
   */
  public void loadContacts(ContactType type, boolean isReload) {
    
    Cursor cursor = YuetaDatabaseHelper.getInstance(context).queryTable(type);
    
    String action;
    switch (type) {
      case Follow:
        action = "get_follows";
      this.followsLoading = isReload;
      break;
      case Friend:
        action = "get_friends";
      this.friendsLoading = isReload;
      break;
      case Fans:
        action = "get_fans";
      this.fansLoading = isReload;
      break;
      default:
        action = "get_follows";
      this.followsLoading = isReload;
    }
    
    MsgValues msg = new MsgValues();
    msg.putString("a", action);
    msg.putString("c", "relation");
    
    MsgValues par = new MsgValues();
    par.putInteger("uid", YuetaApp.getInstance().getLoginUid());
    par.putInteger(
        "page_index",
        isReload ? 0 : cursor.getCount());
    par.putInteger(
        "page_size",
        10);
    msg.putMap("p", par);
    YuetaDatabaseHelper.getInstance(context).closeCursor(cursor);
    
    // The reply action is registered before sending, so the answer is routed to
    // onContactListReceived or onContactListFailed.
    MessageQueueService.registerMessageHandler(context, true, msg, "com.taldatec.yueta.action.contact_list_received");
    
    MessageQueueService.sendMessage(context, msg);
  }

  /**
   * Inserts the entry into the contact table and tells the latest-contact list to reload.
   */
  public void saveLatestMessage(Message2 msg) {
    YuetaDatabaseHelper.getInstance(context).insertContact(msg);

    Intent i = new Intent("com.taldatec.yueta.action.latest_contact_data_updated");
    context.sendBroadcast(i);
  }
  
  /**
   * Sends the uids of the responded contacts, in list order, as strings. onLibInfoReceived relies
   * on the reply keeping that order. An empty list is still sent.
   */
  public void requestContactDistances() {
    List<Message2> messages = YuetaDatabaseHelper.getInstance(context).getRespondedContacts();

    ArrayList<String> uids = new ArrayList<String>();
    for (Message2 msg : messages) {
      uids.add(String.valueOf(msg.getUid()));
    }

    MsgValues reqMsg = new MsgValues();
    reqMsg.setName("distance");
    reqMsg.setTag("lbs");
    
    MsgValues par = new MsgValues();
    par.putInteger("uid", YuetaApp.getInstance().getLoginUid());
    par.put("uid_array", uids);
    reqMsg.putMap("p", par);
    
    MessageQueueService.registerMessageHandler(context, true, reqMsg, "com.taldatec.yueta.receive_lib_info");
    
    MessageQueueService.sendMessage(context, reqMsg);
    
  }

  public void reloadContacts(ContactType type) {
    this.loadContacts(type, false);
  }

  /**
   * <p>Return the count of the type.</p>
   */
  public int getContactCount(ContactType type){
	  int result = 0;
	  switch (type) {
      case Follow:
    	  result = YuetaApp.getInstance().getPrefs().getInt("com.taldatec.yueta.key.follows_count", -1);
      break;
      case Friend:
    	  result = YuetaApp.getInstance().getPrefs().getInt("com.taldatec.yueta.key.friends_count", -1);
      break;
      case Fans:
    	  result = YuetaApp.getInstance().getPrefs().getInt("com.taldatec.yueta.key.fans_count", -1);
      break;
	  }
	  return result;
  }
  
  /**
   * <p>
   * Request the counts of relationship.</p>
   */
	public void requestContactCount() {
		MsgValues reqMsg = new MsgValues();
		reqMsg.setName("count_relation");
		reqMsg.setTag("relation");

		MsgValues par = new MsgValues();
		par.putInteger("uid", YuetaApp.getInstance().getLoginUid());
		reqMsg.putMap("p", par);

		MessageQueueService.registerMessageHandler(context, true, reqMsg,
		    "com.taldatec.yueta.receive_contact_count");

		MessageQueueService.sendMessage(context, reqMsg);
	}

}
