/*
 * Opens LocationActivity in "receive" state for a tapped location message. The latitude, longitude
 * and optional address are parsed from the view's tag, and every tap is logged.
 */
package com.taldatec.yueta.chat;

import android.content.Intent;
import android.view.View;

import com.taldatec.mapapi.LocationActivity;
import com.taldatec.yueta.util.Util;

/**
 * 点击地址事件
 */
class LocationClickListener implements android.view.View.OnClickListener {

    final ChatAdapter adapter;

    /**
     * 使用adapter的对象构造
     * 
     * @param adapter
     */
    LocationClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag is the raw "latitude|longitude|address" content set by bindAddress. Non-numeric
        // coordinates make Double.valueOf throw NumberFormatException.
        String[] tokens = ((String) view.getTag()).split("\\|");
        // With fewer than two fields nothing opens, but the tap is still logged. split always
        // gives at least one token, so tokens[0] exists.
        if (tokens.length >= 2) {
            double lat = Double.valueOf(tokens[0]);
            double lon = Double.valueOf(tokens[1]);

            Intent il = new Intent();
            il.putExtra("state", "receive");
            il.putExtra("longitude", lon);
            il.putExtra("latitude", lat);
            // With only two fields the address extra is null. For example, "39.9|116.4|" splits
            // into two tokens.
            il.putExtra("address", tokens.length > 2 ? tokens[2] : null);

            il.setClass(adapter.controller.activity, LocationActivity.class);
            adapter.controller.activity.startActivity(il);
        }
        Util.logInfo("chat", String.format("Goto address: (lat%s, lon%s)",
            tokens[0], tokens.length > 1 ? tokens[1] : null));
    }
}
