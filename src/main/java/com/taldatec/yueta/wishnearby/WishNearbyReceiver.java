/*
 * Broadcast handler for the nearby-wish screen, reacting to six actions. Two actions track a wish
 * the user is sending: the first records it as the adapter's pendingItem, and the second swaps in
 * the saved copy once it has been written. The other actions reload rows after a filter change,
 * scroll to the top and refresh, and raise a wish's play or reply count after its detail changes.
 */
package com.taldatec.yueta.wishnearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.WishSummary;

import java.util.ArrayList;

class WishNearbyReceiver extends BroadcastReceiver {
    final WishNearbyActivity activity;

    WishNearbyReceiver(WishNearbyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.taldatec.yueta.sendwish.action.toui")) {
            if (intent != null) {
                // The sent wish is kept on the adapter as pendingItem; a missing extra leaves it
                // null and only triggers a redraw.
                WishNearbyActivity.adapter.pendingItem = (WishSummary) intent
                        .getSerializableExtra("com.taldatec.yueta.key.sendwish");
                if (WishNearbyActivity.adapter.pendingItem != null) {
                    WishNearbyActivity.adapter.removeMyItem();
                    // The tab broadcast is sent only when a pending wish was received.
                    Intent settwishItntent = new Intent(WishNearbyPagerActivity.setWishTabAction);
                    activity.sendBroadcast(settwishItntent);
                }
                WishNearbyActivity.adapter.notifyDataSetChanged();
            }
        } else if (action.equals("com.taldatec.yueta.changesex.status.wishnearby")) {
            activity.updateFilterIcon(false);
            if (WishNearbyActivity.adapter != null) {
                WishNearbyActivity.adapter.setItems(activity.dataManager.getWishNearbyList());
                WishNearbyActivity.adapter.notifyDataSetChanged();
            }
        } else if (action.equals("com.taldatec.yueta.wishnearby.refresh")) {
            activity.listView.setSelection(0);
            activity.listView.startRefreshing();
        } else if (action.equals("com.taldatec.yueta.sendwish.action.write.todb")) {
            // Nothing is done unless a wish is pending, because the match below is made by its
            // serialNumber.
            if (WishNearbyActivity.adapter.pendingItem != null) {
                ArrayList<WishSummary> data = (ArrayList<WishSummary>) intent
                        .getSerializableExtra("com.taldatec.yueta.key.sendwish.write.todb");
                if (data != null) {
                    int count = data.size();
                    for (int i = 0; i < count; i++) {
                        WishSummary ws = data.get(i);
                        // The first row with the same serialNumber replaces the pending wish, and
                        // the loop stops there.
                        if (ws.serialNumber == WishNearbyActivity.adapter.pendingItem.serialNumber) {
                            WishNearbyActivity.adapter.pendingItem = ws;
                            WishNearbyActivity.adapter.removeMyItem();
                            WishNearbyActivity.adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    // Without a list extra, the saved copy is looked up in the local store by
                    // serial number. A hit replaces pendingItem, but removeMyItem is not called on
                    // this path.
                    WishSummary ws = activity.dataManager.getWishSendByNumber(
                            WishNearbyActivity.adapter.pendingItem.serialNumber);
                    if (ws != null) {
                        WishNearbyActivity.adapter.pendingItem = ws;
                        WishNearbyActivity.adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (action.equals("com.taldatec.yueta.wishdetail.comment_changed")) {
            // Zero is getIntExtra's default for a missing extra, so a wish id of 0 is treated as
            // absent and ignored.
            int wishId = intent.getIntExtra("com.taldatec.yueta.wishdetail.wishid", 0);
            if (wishId != 0 && WishNearbyActivity.adapter != null) {
                WishNearbyActivity.adapter.incrementPlayCount(wishId);
            }
        } else if (action.equals("com.taldatec.yueta.wishdetail.response_changed")) {
            int wishId = intent.getIntExtra("com.taldatec.yueta.wishdetail.wishid", 0);
            if (wishId != 0 && WishNearbyActivity.adapter != null) {
                WishNearbyActivity.adapter.incrementReplyCount(wishId);
            }
        }
    }

}
