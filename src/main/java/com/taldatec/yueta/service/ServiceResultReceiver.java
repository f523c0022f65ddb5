/*
 * Passes one broadcast result to a ResponseTask. A MsgValues payload goes to onResponse; otherwise
 * the carried exception, which may be null, goes to onError.
 */
package com.taldatec.yueta.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.MsgValues;

class ServiceResultReceiver extends BroadcastReceiver {
    final ResponseTask callback;

    ServiceResultReceiver(ResponseTask callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MsgValues values = (MsgValues)intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
        Exception error = (Exception)intent.getSerializableExtra("com.taldatec.yueta.error");
        if (values != null) {
            callback.onResponse(values);
        } else {
            callback.onError(error);
        }
        // Runs after either branch, so the task is closed once for each broadcast received.
        callback.close();
    }
}
