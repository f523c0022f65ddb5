/*
 * Handles taps on the recent list: the greeting entry row opens GreetActivity with the whole
 * greetings list, and a contact row opens ChatActivity for that contact.
 */
package com.taldatec.yueta.contact;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.taldatec.yueta.chat.ChatActivity;
import com.taldatec.yueta.model.Message2;

class ContactItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ContactActivity activity;

    ContactItemClickListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (view == activity.greetEntranceView) {
            Intent intent = new Intent(activity, GreetActivity.class);
            intent.putExtra("com.taldatec.yueta.key.contact_list", activity.greetings);
            activity.startActivity(intent);
        } else if (view.getTag() != null) {
            Message2 mine = (Message2) activity.contacts.get((int) id);
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("com.taldatec.yueta.key.to_uid", mine.getUid());
            intent.putExtra("com.taldatec.yueta.key.contact", mine);
            intent.putExtra("com.taldatec.yueta.key.is_friend", mine.isFriend());
            activity.startActivity(intent);
        }
    }
}
