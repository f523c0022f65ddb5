/*
 * Builds one nearby-wishes request (a=wish, c=lbs) from the login uid, the map client's position,
 * an offset, a page size of 6 and the sex filter, and routes the outcome back into
 * WishNearbyActivity. send records state in activity.requestType, a field the callbacks read to
 * decide which list indicators to close and whether to cancel activity.task. onResponse drops
 * replies repeated by sequence number or by text and hands new ones to WishNearbyDecodeTask.
 * Timeout, error, a null reply and a reply that is not dropped all reset requestType to 4.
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

/**
 * Requests one page of nearby wishes and hands the reply to WishNearbyDecodeTask. state is the
 * request type: 1 and 2 load from offset 0, and other values continue from the current adapter
 * count.
 */
class WishNearbyRequest extends ResponseTask {
    final WishNearbyActivity activity;
    private int state;

    public WishNearbyRequest(WishNearbyActivity activity, Context context, int state) {
        super(context);
        this.activity = activity;
        this.state = state;
        setTimeoutMillis(30000);
    }

    @Override
    public void onTimeout() {
        // States 1 and 2 reload from offset 0 and so end the pull-to-refresh. Other states were
        // appending a page, so they end the load-more footer and redraw the list instead.
        if (state == 1 || state == 2) {
            if (state == 2) {
                ToastUtil.showToastResId(getContext(), R.string.network_fail_message);
            } else {
                // For state 1 the toast only appears while the loading layer is still shown, and
                // the layer is hidden at the same time.
                if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
                    ToastUtil.showToastResId(getContext(), R.string.network_fail_message);
                    activity.loadingLayout.setVisibility(View.GONE);
                }
            }
            if (!isCancelled()) {
                activity.listView.onRefreshComplete();
            }
        } else {
            ToastUtil.showToastResId(getContext(), R.string.network_fail_message);
            activity.listView.onLoadComplete(state == 3);
            WishNearbyActivity.adapter.notifyDataSetChanged();
        }
        activity.requestType = 4;
    }

    @Override
    public void onResponse(MsgValues response) {
        // Read first because the flag both decides whether the refresh indicator is closed here
        // and is passed on to the decode task.
        boolean bIsRefreshing = activity.listView.isRefreshing();
        Util.logError("WishNearbyActivity", "bIsRefreshing :" + bIsRefreshing + " mStatus:" + activity.requestType);
        if (bIsRefreshing) {
            WishNearbyActivity.cancelTask(activity.task);
            activity.listView.onRefreshComplete();
        } else if (activity.requestType == 1 || activity.requestType == 3) {
            WishNearbyActivity.cancelTask(activity.task);
        }

        MsgValues msg = response;
        if (msg != null) {
            String sMsg = msg.toString();
            long n = msg.getSequence();
            // Drop a response that was already handled
            if (n == activity.lastUpdateTime) {
                Util.logWarn("WishNearbyActivity", "Warning: I had received same package by compare N! N:" + n);
                return;
            }
            // Stored before the text check, so a reply with a new sequence number but the same
            // text as the last one still updates lastUpdateTime.
            activity.lastUpdateTime = n;
            // An empty or null text is never treated as a repeat.
            if (sMsg != null && !sMsg.equals("") && sMsg.equals(activity.lastMessage)) {
                Util.logWarn("WishNearbyActivity", "Warning: I had received same package by compare msgStr! N:" + n);
                return;
            }
            activity.lastMessage = sMsg;
            // The current requestType is handed over before the reset to 4 below, so the decode
            // task sees the type this reply answered.
            new WishNearbyDecodeTask(activity).execute(msg, bIsRefreshing, activity.requestType);
        } else {
            // A null reply only hides the loading layer; nothing is decoded.
            activity.loadingLayout.setVisibility(View.GONE);
        }
        activity.requestType = 4;
    }

    @Override
    public void onError(Exception err) {
        Util.logError("WishNearbyActivity", "onSendMessageError " + err);
        if (activity.listView.isRefreshing()) {
            activity.listView.onRefreshComplete();
        }
        WishNearbyActivity.cancelTask(activity.task);
        ToastUtil.showToastResId(getContext(), R.string.network_fail_message);
        activity.loadingLayout.setVisibility(View.GONE);
        activity.listView.onLoadComplete(false);
        activity.requestType = 4;
    }

    @Override
    public void send() {
        MsgValues msg = new MsgValues();
        msg.putString("a", "wish");
        msg.putString("c", "lbs");
        MsgValues parameter = new MsgValues();
        parameter.putInteger("from_uid", YuetaApp.getInstance().getLoginUid());
        GeoPoint location = YuetaApp.getInstance().getMapClient().getGeoPoint();
        // Fall back to a fixed position when no location fix is available
        if (location == null || location.getLatitudeE6() == 0 && location.getLongitudeE6() == 0) {
            location = new GeoPoint(30656925, 104065867);
        }
        // GeoPoint holds microdegrees, so dividing by 1e6 gives degrees, for example 30500000
        // becomes 30.5.
        parameter.putDouble("latitude", location.getLatitudeE6() / 1e6);
        parameter.putDouble("longitude", location.getLongitudeE6() / 1e6);

        // Set before sending, because every callback reads activity.requestType rather than state.
        activity.requestType = state;
        if (state != 1 && state != 2) {
            // Paging continues from the number of items the shared adapter already holds. For
            // example, 12 loaded items ask for the next six starting at offset 12.
            parameter.putInteger("offset", WishNearbyActivity.adapter.getCount());
        } else {
            parameter.putInteger("offset", 0);
        }
        parameter.putInteger("limit", 6);
        parameter.putInteger("type", YuetaApp.getInstance().getSexFilter());
        msg.putMap("p", parameter);
        setRequest(msg);
        super.send();
    }

}
