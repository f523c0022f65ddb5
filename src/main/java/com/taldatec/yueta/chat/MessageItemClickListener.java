/*
 * Offers resend, delete or cancel when the user taps a chat row whose message failed to send.
 */
package com.taldatec.yueta.chat;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.taldatec.yueta.R;
import com.taldatec.yueta.dialog.DialogHelper;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.MessageState;

class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final ChatController chatController;
    /**
     * Kept so ResendDialogCallback can dismiss the dialog opened here.
     */
    Dialog dialog;
    MessageItemClickListener(ChatController controller) {
      chatController = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
      // Only rows whose tag is a ChatMessage can act; headers and other rows are ignored.
      if (view.getTag() == null || !(view.getTag() instanceof ChatMessage)) {
        return;
      }

      ChatMessage cursorMsg = (ChatMessage)view.getTag();
      // Every state except SendError is ignored.
      if (cursorMsg.getState() != MessageState.SendError) {
        return;
      }

      // The three labels map in order to ResendDialogCallback's onOption1 (resend), onOption2
      // (delete) and onOption3 (cancel).
      dialog = DialogHelper.showReportDialog(chatController.activity, null, new ResendDialogCallback(this, cursorMsg), 0,
      R.string.chat_controller_resend_message, 0,
      R.string.chat_controller_delete_message, 0, R.string.chat_controller_cancel);
      dialog.show();
    }
  }
