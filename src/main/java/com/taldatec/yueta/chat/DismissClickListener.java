/*
 * Dialog button handler that only dismisses the dialog it belongs to.
 */
package com.taldatec.yueta.chat;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
  final ChatActivity activity;
  DismissClickListener(ChatActivity chatActivity) {
    activity = chatActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();
  }
}
