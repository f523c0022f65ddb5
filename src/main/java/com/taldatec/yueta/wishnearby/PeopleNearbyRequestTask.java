/*
 * Sends one nearby-people page request and handles its outcome. send builds the request from the
 * login uid, the current map position, an offset, a page size of 6 and the sex filter, and records
 * the request type on the activity. onResponse repeats the receiver's steps: it completes the
 * refresh, drops duplicates by sequence and text, then hands new data to PeopleNearbyDecodeTask.
 * onTimeout and onError end the loading UI. Every path except a dropped duplicate sets requestType
 * back to 4.
 */
package com.taldatec.yueta.wishnearby;

import android.content.Context;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.dialog.ToastUtil;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.ResponseTask;
import com.taldatec.yueta.util.Util;

class PeopleNearbyRequestTask extends ResponseTask {
    final PeopleNearbyActivity activity;
    /**
     * The request type this task was created for: 1 and 2 ask for offset 0, and any other value
     * asks for the next page.
     */
    private int state;

    public PeopleNearbyRequestTask(PeopleNearbyActivity activity, Context context, int state) {
        super(context);
        this.activity = activity;
        this.state = state;

        // A thirty-second timeout, given in milliseconds.
        long timeout = 30000;
        setTimeoutMillis(timeout);
    }

    @Override
    public void onTimeout() {
        int state = this.state;
        // For types 1 and 2, type 2 always shows the failure toast; type 1 shows it only while the
        // loading layout is still visible, so a type 1 timeout after loading has ended stays
        // silent.
        if (state == 1 || state == 2) {
            if (state == 2) {
                ToastUtil.showToastResId(getContext(), R.string.network_fail_message);
            } else {
                if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
                    ToastUtil.showToastResId(getContext(), R.string.network_fail_message);
                    activity.loadingLayout.setVisibility(View.GONE);
                }
            }
            // A cancelled task leaves the refresh header and paging flag as they are.
            if (!isCancelled()) {
                activity.listView.onRefreshComplete();
                PeopleNearbyActivity.adapter.hasMore = false;
            }
        } else {
            ToastUtil.showToastResId(this.getContext(), R.string.network_fail_message);
            // Only a type 3 timeout keeps load-more enabled, so the user can retry the page; any
            // other type turns paging off.
            activity.listView.onLoadComplete(state == 3);
            PeopleNearbyActivity.adapter.hasMore = state == 3;
            PeopleNearbyActivity.adapter.notifyDataSetChanged();
        }
        activity.requestType = 4;
    }

    @Override
    public void onResponse(MsgValues response) {
        Util.logError("PeopleNearbyActivity",
                "onReceive PEOPLE_NEARBY_GETLIST_ACTION mActivity:" + PeopleNearbyActivity.instance + " this:"
                        + this);
        // This is read before onRefreshComplete below, which would otherwise change the value
        // passed to the decode task.
        boolean bIsRefreshing = activity.listView.isRefreshing();
        Util.logError("onReceive", "bIsRefreshing :" + bIsRefreshing + " mStatus:" + activity.requestType);
        if (bIsRefreshing) {
            activity.cancelTask(activity.task);
            activity.listView.onRefreshComplete();
        } else if (activity.requestType == 1) {
            activity.cancelTask(activity.task);
        }
        if (activity.requestType == 3) {
            activity.cancelTask(activity.task);
        }

        MsgValues msg = response;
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
                return;
            } else {
                Util.logInfo(
                        "PeopleNearbyActivity",
                        "I had received new package N:" + n + " mMsgValueN:" + activity.lastUpdateTime
                                + " mActivity:"
                                + PeopleNearbyActivity.instance + " this:" + this);
                activity.lastUpdateTime = n;
            }
            // This text check runs only for a new sequence, because the branch above returns on a
            // repeated one.
            if (sMsg != null && !sMsg.equals("")
                    && sMsg.equals(activity.lastMessage)) {
                Util.logWarn("PeopleNearbyActivity",
                        "Warning: I had received same package by compare msgStr! N:" + n + " mActivity:"
                                + PeopleNearbyActivity.instance);
                Util.logWarn("PeopleNearbyActivity", "msg:" + sMsg);
                ToastUtil.showLongToast(PeopleNearbyActivity.instance,
                        "Warning I had received two same msg compare by msgStr.");
                // Returning here skips the requestType reset at the end of the method.
                return;
            } else {
                activity.lastMessage = sMsg;
            }
            new PeopleNearbyDecodeTask(activity).execute(msg, bIsRefreshing, activity.requestType);
        } else {
            // A null response ends loading and stops paging without changing the rows.
            activity.loadingLayout.setVisibility(View.GONE);
            PeopleNearbyActivity.adapter.hasMore = false;
        }
        activity.requestType = 4;
    }

    @Override
    public void onError(Exception err) {
        Util.logError("PeopleNearbyActivity",
                "onReceive PEOPLE_NEARBY_GETLIST_ACTION mActivity:" + PeopleNearbyActivity.instance + " this:"
                        + this);
        boolean bIsRefreshing = activity.listView.isRefreshing();
        Util.logError("onReceive", "bIsRefreshing :" + bIsRefreshing + " mStatus:" + activity.requestType);
        if (bIsRefreshing) {
            activity.cancelTask(activity.task);
            activity.listView.onRefreshComplete();
        } else if (activity.requestType == 1) {
            activity.cancelTask(activity.task);
        }
        if (activity.requestType == 3) {
            activity.cancelTask(activity.task);
        }

        // The failure is reported with the message built in send, which was stored through
        // setRequest.
        MsgValues msg = getRequest();
        activity.onSendError(msg, err);

        activity.loadingLayout.setVisibility(View.GONE);
        PeopleNearbyActivity.adapter.hasMore = false;
        activity.requestType = 4;
    }

    @Override
    public void send() {
        // The request names "user" under "a" and "lbs" under "c"; the paging and position values
        // go in a nested map under "p".
        MsgValues msg = new MsgValues();
        msg.putString("a", "user");
        msg.putString("c", "lbs");
        MsgValues parameter = new MsgValues();
        parameter.putInteger("from_uid",
                YuetaApp.getInstance().getLoginUid());
        GeoPoint location = YuetaApp.getInstance().getMapClient().getGeoPoint();
        // Fall back to a fixed position when no location fix is available
        if (location == null || location.getLatitudeE6() == 0 && location.getLongitudeE6() == 0) {
            // Because && binds tighter than ||, the fixed position is used when location is null
            // or when both coordinates are zero; a single zero coordinate is kept.
            Util.logError("PeopleNearbyActivity", "getPeopleNearByList location==null");
            location = new GeoPoint(30656925, 104065867);
        }
        // E6 values are degrees times one million, so 12345678 becomes 12.345678.
        double dLat = location.getLatitudeE6() / 1e6;
        double dLon = location.getLongitudeE6() / 1e6;
        parameter.putDouble("latitude", dLat);
        parameter.putDouble("longitude", dLon);

        // This is set before sending so that the response handlers and the decode task can tell
        // what kind of request is pending.
        activity.requestType = state;
        if (state != 1 && state != 2) {
            // Following pages start after the rows already shown, so with 12 rows in the adapter
            // the next page asks for offset 12.
            parameter.putInteger("offset", PeopleNearbyActivity.adapter.getCount());
            Util.logError("PeopleNearbyActivity",
                    "state:" + state + " offset == " + PeopleNearbyActivity.adapter.getCount());
        } else {
            parameter.putInteger("offset", 0);
            Util.logError("PeopleNearbyActivity",
                    "STATE_INIT or REFRESH offset == 0");
        }
        // The decode tasks treat a page of 6 or more rows as a sign that more may follow, so this
        // limit and that check must stay equal.
        parameter.putInteger("limit", 6);
        int sex_type = YuetaApp.getInstance().getSexFilter();
        parameter.putInteger("type", sex_type);
        msg.putMap("p", parameter);
        setRequest(msg);
        super.send();
    }

}
