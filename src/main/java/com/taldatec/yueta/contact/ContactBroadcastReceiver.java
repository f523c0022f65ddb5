/*
 * Routes the contact broadcasts that ContactActivity registers for to its refresh methods.
 * Recent-contact updates reload both lists and labels, query results end the list's refresh and
 * load-more indicators, and count changes only relabel the tabs.
 */
package com.taldatec.yueta.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldatec.yueta.contact2.ContactType;
import com.taldatec.yueta.request.ServerException;

class ContactBroadcastReceiver extends BroadcastReceiver {
    final ContactActivity activity;

    ContactBroadcastReceiver(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.taldatec.yueta.action.latest_contact_data_updated".equals(intent.getAction())) {
            activity.reloadData();
            activity.updateTabLabels();
        } else if ("com.taldatec.yueta.action.query_contact_result".equals(intent.getAction())) {
            if (activity.contactListView.isRefreshing()) {
                activity.contactListView.onRefreshComplete();
            }
            // Missing extras default to more pages being available and the query having succeeded.
            boolean hasMore = intent.getBooleanExtra("com.taldatec.yueta.key.has_more", true);
            activity.contactListView.onLoadComplete(hasMore);
            ContactType type = (ContactType) intent.getSerializableExtra("com.taldatec.yueta.key.contact_type");
            if (intent.getBooleanExtra("com.taldatec.yueta.key.is_ok", true)) {
                activity.refreshCursor(type);
            } else {
                Exception e = (Exception) intent.getSerializableExtra("com.taldatec.yueta.key.error");
                // Failures show a toast, except a ServerException with code 202, which ends
                // silently.
                if (!(e instanceof ServerException) || ((ServerException) e).getCode() != 202) {
                    Toast.makeText(activity,"获取联系人失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.taldatec.yueta.action.contact_data_updated".equals(intent.getAction())) {
            ContactType type = (ContactType) intent.getSerializableExtra("com.taldatec.yueta.key.contact_type");
            activity.refreshCursor(type);
        } else if ("com.taldatec.yueta.action.contacts_count_updated".equals(intent.getAction())) {
            activity.updateTabLabels();
        } else if ("com.taldatec.yueta.action.new_contact_count_updated".equals(intent.getAction())) {
            activity.updateTabLabels();
        }
    }
}
