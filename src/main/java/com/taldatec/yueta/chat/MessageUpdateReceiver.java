/*
 * Reloads the conversation when chat data changes. It swaps a freshly queried cursor into the
 * controller's adapter. When the newest row is an incoming message, it also updates the
 * controller's contact and may mark the chat read.
 */
package com.taldatec.yueta.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.Direction;
import com.taldatec.yueta.util.ShareHelper;

class MessageUpdateReceiver extends BroadcastReceiver {

  final ChatController chatController;

  MessageUpdateReceiver(ChatController controller) {
    chatController = controller;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ShareHelper.share(chatController.activity, "chat controller", "Chat message data updated", true);
    // A null cursor means onDestroy has already closed it, so a late broadcast changes nothing.
    if (chatController.messageCursor == null) {
      return;
    }

    // The old cursor is closed through the helper before the new query replaces the shared field.
    YuetaDatabaseHelper.getInstance(chatController.activity).closeCursor(chatController.messageCursor);
    chatController.messageCursor = YuetaDatabaseHelper.getInstance(chatController.activity).queryChatMessagesWith(chatController.toUid);

    if (chatController.messageCursor.getCount() > 0) {
      // Only the last row is inspected. For example, if the newest row is the user's own sent
      // message, contact stays as it was.
      chatController.messageCursor.moveToLast();
      ChatMessage cursorMsg = new ChatMessage(chatController.messageCursor);
      if (cursorMsg.getDirection() == Direction.Receive) {
    	  // Messages are marked read only while the app is in the foreground.
    	  if (YuetaApp.getInstance().isAppForeground()) {
    		  YuetaApp.getInstance().getChatManager().notifyMessagesRead(chatController.toUid);
		     }
        chatController.contact.setContent(cursorMsg.getContent());
        chatController.contact.setContentType(cursorMsg.getContentType());
        chatController.contact.setDistance((float)cursorMsg.getDistance());
        chatController.contact.setGateway(cursorMsg.getGateway());
        chatController.contact.setHeaderImg(cursorMsg.getHeadImg());
        chatController.contact.setNick(cursorMsg.getNick());
        // Lets subclasses such as ChatNameHeader react to the copied fields.
        chatController.onContactUpdated(chatController.contact);
      }
    }

    // Hands the new cursor to the adapter, then forces the list to redraw.
    chatController.messageAdapter.changeCursor(chatController.messageCursor);
    chatController.messageAdapter.notifyDataSetChanged();
  }
}
