/*
 * Runs the choice made in the failed-message dialog. It resends the message or removes it by
 * sequence number through the chat manager, and every option closes the dialog.
 */
package com.taldatec.yueta.chat;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.dialog.ReportCallback;
import com.taldatec.yueta.model.ChatMessage;

/**
* 消息重发schedule
*/
class ResendDialogCallback implements ReportCallback {
  final ChatMessage message;
  final MessageItemClickListener listener;
  ResendDialogCallback(MessageItemClickListener itemListener, ChatMessage m) {
    listener = itemListener;
    message = m;
  }

  @Override
  public void onOption1(Object data) {
	YuetaApp.getInstance().getChatManager().resendMessage(message);
    // The dialog field is assigned only after showReportDialog returns, so it is checked for null
    // before dismissing.
    if (listener.dialog != null) {
      listener.dialog.dismiss();
    }
  }

  @Override
  public void onOption2(Object data) {
	// Removal uses the message's sequence number, not the object.
	YuetaApp.getInstance().getChatManager().removeMessage(message.getSequence());
    if (listener.dialog != null) {
      listener.dialog.dismiss();
    }
  }

  @Override
  public void onOption3(Object data) {
    if (listener.dialog != null) {
      listener.dialog.dismiss();
    }
  }
}
