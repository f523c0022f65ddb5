/*
 * Dialog confirm handler that asks ChatActivity to blacklist the uid returned by its chatPanel's
 * getToUid.
 */
package com.taldatec.yueta.chat;

import android.content.DialogInterface;

/**
* 点击确定加入黑名单
*/
class ConfirmClickListener implements DialogInterface.OnClickListener {
  final ChatActivity activity;

  ConfirmClickListener(ChatActivity chatActivity) {
    activity = chatActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.addToBlackList(activity.chatPanel.getToUid());
  }
}
