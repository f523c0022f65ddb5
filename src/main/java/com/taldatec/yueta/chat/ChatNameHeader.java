/*
 * ChatController variant whose contact-update hook writes the partner's nickname into the
 * activity's R.id.name TextView. It fires whenever MessageUpdateReceiver copies details from a
 * newly received message.
 */
package com.taldatec.yueta.chat;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taldatec.yueta.R;
import com.taldatec.yueta.model.Gateway;
import com.taldatec.yueta.model.Message2;

/**
 * 会话header name更新
 */
class ChatNameHeader extends ChatController {
  final ChatActivity chatActivity;
	/**
	 * Keeps the ChatActivity separately from the base Activity because the title view is looked up
	 * on it.
	 */
	ChatNameHeader(ChatActivity chatActivity, Activity activity, View v, Gateway sessionInfo) {
		super(activity, v, sessionInfo);
		this.chatActivity = chatActivity;
	}

  @Override
  public void onContactUpdated(Message2 contact) {
    // Looked up on each update rather than cached, so it relies on the activity still holding
    // R.id.name.
    TextView nameLabel = (TextView)chatActivity.findViewById(R.id.name);
    nameLabel.setText(contact.getNick());
    super.onContactUpdated(contact);
  }
}
