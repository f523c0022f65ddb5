/*
 * Turns a nearby-wish list response into WishSummary rows off the UI thread, then stores them and
 * updates the shared adapter. doInBackground takes the response, the refresh flag and the request
 * type in that order and parses each element of the "data" list. onPostExecute sets the paging
 * state from the row count, then replaces or appends rows in both the local store and the adapter.
 */
package com.taldatec.yueta.wishnearby;

import android.os.AsyncTask;
import android.view.View;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

class WishNearbyDecodeTask extends AsyncTask {
    final WishNearbyActivity activity;

    boolean refreshing;
    int status;

    WishNearbyDecodeTask(WishNearbyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... values) {
        Util.logError("WishNearbyActivity", "=======decodeDataTask  doInBackground=======");
        ArrayList<WishSummary> data = null;
        // With fewer than three arguments the result is null and only the loading layout is
        // hidden.
        if (values.length >= 3) {
            MsgValues msg = (MsgValues) values[0];
            refreshing = (Boolean) values[1];
            status = (Integer) values[2];
            ArrayList<MsgValues> items = msg.getList("data");
            // A response without a "data" list gives null and changes no rows. An empty list gives
            // an empty result, which on a refresh still clears the stored wishes and empties the
            // adapter.
            if (items != null) {
                int count = items.size();
                data = new ArrayList<WishSummary>();
                for (int i = 0; i < count; i++) {
                    MsgValues val = items.get(i);
                    // Rows keep the order of the response, one WishSummary per element.
                    WishSummary ws = WishSummary.parse(val);
                    data.add(ws);
                }
                Util.logError("WishNearbyActivity", " size:" + data.size());
            }
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            ArrayList<WishSummary> data = (ArrayList<WishSummary>) result;
            int count = data.size();
            // A full page of 6 leaves load-more enabled, while 5 or fewer rows mark the end of the
            // list.
            if (count >= 6) {
                activity.listView.onLoadComplete(true);
                WishNearbyActivity.adapter.hasMore = true;
            } else {
                activity.listView.onLoadComplete(false);
                WishNearbyActivity.adapter.hasMore = false;
            }

            // A refresh or request type 1 or 2 started from offset 0, so the stored list is
            // cleared before the new rows go in; any other type appends to the store and the
            // adapter.
            if (refreshing || status == 1
                    || status == 2) {
                Util.logError("WishNearbyActivity", "bIsRefreshing :" + refreshing
                        + " mStatus:" + activity.requestType);
                activity.dataManager.clearWishNearby();
                activity.dataManager.insertWishNearbyList(data);
                WishNearbyActivity.adapter.setItems(data);
            } else {
                Util.logError("WishNearbyActivity", "status :" + status);
                if (status == 4) {
                    Util.logError("WishNearbyActivity", "ERR status == STATE_DONE");
                }
                activity.dataManager.insertWishNearbyList(data);
                WishNearbyActivity.adapter.appendItems(data);
            }

            Util.logError("WishNearbyActivity", " count:" + count
                    + " mAdapter.getCount:" + WishNearbyActivity.adapter.getCount());
            WishNearbyActivity.adapter.notifyDataSetChanged();
        }
        activity.loadingLayout.setVisibility(View.GONE);
        super.onPostExecute(result);
    }
}
