/*
 * Puts the greeting entry row in front of the recent contacts whenever ContactActivity has
 * greetings. Position 0 then maps to the greetings list itself, which getView treats as a marker
 * for returning the shared greetEntranceView. The remaining positions shift down by one into the
 * base adapter.
 */
package com.taldatec.yueta.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

class HeaderContactAdapter extends LatestContactAdapter {
    final ContactActivity activity;

    HeaderContactAdapter(ContactActivity activity, Activity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Example: 2 greetings and 3 contacts give 4 rows; 2 greetings with hasNoItems() true give
        // 1; no greetings gives the base count.
        return activity.greetings.size() == 0 ? super.getCount() : hasNoItems() ? 1 : super.getCount() + 1;
    }

    @Override
    public Object getItem(int i) {
        return activity.greetings.size() == 0 ? super.getItem(i) : hasNoItems() ? activity.greetings : i == 0 ? activity.greetings : super.getItem(i - 1);
    }

    @Override
    public long getItemId(int i) {
        // With greetings present and no base items, the single entry row gets id -1.
        return activity.greetings.size() == 0 ? super.getItemId(i) : hasNoItems() ? -1 : super.getItemId(i - 1);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        return getItem(i) instanceof ArrayList ? activity.greetEntranceView : super.getView(i, view, viewgroup);
    }
}
