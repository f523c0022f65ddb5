/*
 * Broadcast handler for the nearby-people screen covering three actions: a list response, a filter
 * change and a scroll-to-top refresh. For a list response it stops whatever refresh or task the
 * current request type calls for. It then drops duplicates by sequence number and then by text,
 * and starts a PeopleNearbyDecodeTask for a new response. The activity fields lastUpdateTime,
 * lastMessage and requestType are shared with PeopleNearbyRequestTask, which runs the same steps
 * for direct responses.
 */
package com.taldatec.yueta.wishnearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taldatec.yueta.dialog.ToastUtil;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.util.Util;

class PeopleNearbyReceiver extends BroadcastReceiver {
    final PeopleNearbyActivity activity;

    PeopleNearbyReceiver(PeopleNearbyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(activity.getListAction)) {
            Util.logError("PeopleNearbyActivity",
                    "onReceive PEOPLE_NEARBY_GETLIST_ACTION mActivity:" + PeopleNearbyActivity.instance
                            + " this:" + this);
            // This is read before the refresh is completed because the decode task needs to know
            // whether this response ends a pull to refresh.
            boolean bIsRefreshing = activity.listView.isRefreshing();
            Util.logError("onReceive", "bIsRefreshing :" + bIsRefreshing + " mStatus:" + activity.requestType);
            // A pull to refresh, a type 1 request or a type 3 request each cancels activity.task;
            // only the refresh case also closes the refresh header.
            if (bIsRefreshing) {
                activity.cancelTask(activity.task);
                activity.listView.onRefreshComplete();
            } else if (activity.requestType == 1) {
                activity.cancelTask(activity.task);
            }
            if (activity.requestType == 3) {
                activity.cancelTask(activity.task);
            }
            if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
                MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
                if (msg != null) {
                    String sMsg = msg.toString();
                    long n = msg.getSequence();
                    // Drop a response that was already handled
                    if (n == activity.lastUpdateTime) {
                        Util.logWarn("PeopleNearbyActivity",
                                "Warning: I had received same package by compare N! N:" + n + " mActivity:"
                                        + PeopleNearbyActivity.instance
                                        + " this:" + this);
                        Util.logWarn("PeopleNearbyActivity", "msg:" + sMsg);
                        ToastUtil.showLongToast(PeopleNearbyActivity.instance,
                                "Warning I had received two same msg compare by N.");
                        // Returning here skips the reset of requestType to 4 below, so requestType
                        // keeps the value of the request in flight.
                        return;
                    } else {
                        Util.logInfo(
                                "PeopleNearbyActivity",
                                "I had received new package N:" + n + " mMsgValueN:" + activity.lastUpdateTime
                                        + " mActivity:"
                                        + PeopleNearbyActivity.instance + " this:" + this);
                        // The sequence is stored before the text check, so a response with a new
                        // sequence but the same text as the last one still advances lastUpdateTime
                        // and is then dropped.
                        activity.lastUpdateTime = n;
                        // A null or empty string never counts as a duplicate, so such a response
                        // always goes on to decoding.
                        if (sMsg != null && !sMsg.equals("")
                                && sMsg.equals(activity.lastMessage)) {
                            Util.logWarn("PeopleNearbyActivity",
                                    "Warning: I had received same package by compare msgStr! N:" + n + " mActivity:"
                                            + PeopleNearbyActivity.instance);
                            Util.logWarn("PeopleNearbyActivity", "msg:" + sMsg);
                            ToastUtil.showLongToast(PeopleNearbyActivity.instance,
                                    "Warning I had received two same msg compare by msgStr.");
                            return;
                        } else {
                            activity.lastMessage = sMsg;
                        }
                    }
                    // The current requestType is passed as a value, so resetting it to 4 just
                    // after does not change what the task sees.
                    new PeopleNearbyDecodeTask(activity).execute(msg, bIsRefreshing, activity.requestType);
                } else {
                    // An inc_pmsg extra that is null ends loading and stops paging without
                    // touching the rows.
                    activity.loadingLayout.setVisibility(View.GONE);
                    PeopleNearbyActivity.adapter.hasMore = false;
                }
            } else {
                // Without the response extra the intent is treated as a failure, and the error and
                // the original request are read from its other extras.
                Exception err = (Exception) intent.getSerializableExtra("com.taldatec.yueta.error");
                MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.req_msg");
                activity.onSendError(msg, err);
                activity.loadingLayout.setVisibility(View.GONE);
                PeopleNearbyActivity.adapter.hasMore = false;
            }
            // Type 4 marks that no request is pending; the decode task logs it as an error if it
            // receives that value.
            activity.requestType = 4;
        } else if (action.equals("com.taldatec.yueta.changesex.status.peoplenearby")) {
            activity.updateFilterIcon(false);
            if (PeopleNearbyActivity.adapter != null) {
                // The adapter is reloaded from the local store so the rows match the last saved
                // list.
                PeopleNearbyActivity.adapter.people = activity.dataManager.getPeopleNearbyList();
                PeopleNearbyActivity.adapter.notifyDataSetChanged();
            }
        } else if (action.equals("KEY_PEOPLENERABY_REFRESH")) {
            activity.listView.setSelection(0);
            activity.listView.startRefreshing();
        }
    }
}
