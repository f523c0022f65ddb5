/*
 * Handles the three choices and the cancel of a filter dialog on the nearby-wish screen. Each
 * choice stores a sex filter value in the app singleton: 3 for left, 1 for center, 2 for right. It
 * then resets the icon, shows the stored wishes at once and requests a fresh first page with type
 * 2.
 */
package com.taldatec.yueta.wishnearby;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.dialog.FilterCallback;
import com.taldatec.yueta.util.Util;

class WishNearbyGenderListener implements FilterCallback {
    final WishNearbyActivity activity;

    WishNearbyGenderListener(WishNearbyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftSelected() {
        Util.logInfo("WishNearbyActivity", "mDialogListener onAllSelect");
        YuetaApp.getInstance().setSexFilter(3);
        activity.updateFilterIcon(false);
        // The stored wishes stay visible during the round trip; the type 2 response clears the
        // store and replaces them in the decode task.
        WishNearbyActivity.adapter.setItems(activity.dataManager.getWishNearbyList());
        WishNearbyActivity.adapter.notifyDataSetChanged();
        // Request type 2 starts again from the first page, so the new filter applies to the whole
        // list.
        activity.requestList(2);
        activity.sendStatusBroadcast();
    }

    @Override
    public void onCenterSelected() {
        Util.logInfo("WishNearbyActivity", "mDialogListener onMaleSelect");
        YuetaApp.getInstance().setSexFilter(1);
        activity.updateFilterIcon(false);
        WishNearbyActivity.adapter.setItems(activity.dataManager.getWishNearbyList());
        WishNearbyActivity.adapter.notifyDataSetChanged();
        activity.requestList(2);
        activity.sendStatusBroadcast();
    }

    @Override
    public void onRightSelected() {
        Util.logInfo("WishNearbyActivity", "mDialogListener onFemaleSelect");
        YuetaApp.getInstance().setSexFilter(2);
        activity.updateFilterIcon(false);
        WishNearbyActivity.adapter.setItems(activity.dataManager.getWishNearbyList());
        WishNearbyActivity.adapter.notifyDataSetChanged();
        activity.requestList(2);
        activity.sendStatusBroadcast();
    }

    @Override
    public void onCancel() {
        // Cancel changes no filter and sends no request.
        activity.updateFilterIcon(false);
    }

}
