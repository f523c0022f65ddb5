/*
 * Handles the three choices and the cancel of a filter dialog on the nearby-people screen. Each
 * choice stores a sex filter value in the app singleton: 3 for left, 1 for center, 2 for right. It
 * then resets the filter icon, shows the locally stored rows at once and requests a fresh first
 * page with request type 2.
 */
package com.taldatec.yueta.wishnearby;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.dialog.FilterCallback;
import com.taldatec.yueta.util.Util;

class PeopleNearbyGenderListener implements FilterCallback {
    final PeopleNearbyActivity activity;

    PeopleNearbyGenderListener(PeopleNearbyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftSelected() {
        Util.logInfo("PeopleNearbyActivity", "mDialogListener onAllSelect");
        YuetaApp.getInstance().setSexFilter(3);
        activity.updateFilterIcon(false);
        // The stored rows fill the list during the round trip; the type 2 response then clears the
        // store and replaces these rows in the decode task.
        PeopleNearbyActivity.adapter.setPeople(activity.dataManager.getPeopleNearbyList());
        PeopleNearbyActivity.adapter.notifyDataSetChanged();
        // Request type 2 sends offset 0, so the new filter applies from the first row.
        activity.requestList(2);
        activity.sendRefreshBroadcast();
    }

    @Override
    public void onCenterSelected() {
        Util.logInfo("PeopleNearbyActivity", "mDialogListener onMaleSelect");
        YuetaApp.getInstance().setSexFilter(1);
        activity.updateFilterIcon(false);
        PeopleNearbyActivity.adapter.setPeople(activity.dataManager.getPeopleNearbyList());
        PeopleNearbyActivity.adapter.notifyDataSetChanged();
        activity.requestList(2);
        activity.sendRefreshBroadcast();
    }

    @Override
    public void onRightSelected() {
        Util.logInfo("PeopleNearbyActivity", "mDialogListener onFemaleSelect");
        YuetaApp.getInstance().setSexFilter(2);
        activity.updateFilterIcon(false);
        PeopleNearbyActivity.adapter.setPeople(activity.dataManager.getPeopleNearbyList());
        PeopleNearbyActivity.adapter.notifyDataSetChanged();
        activity.requestList(2);
        activity.sendRefreshBroadcast();
    }

    @Override
    public void onCancel() {
        // Cancel leaves the filter unchanged and sends no request; it only restores the icon.
        activity.updateFilterIcon(false);
    }

}
