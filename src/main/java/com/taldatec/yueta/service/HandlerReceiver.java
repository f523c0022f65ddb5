/*
 * Unpacks the server message that MessageQueueService attaches under KEY_INC_PMSG and hands it to
 * the owning MessageHandler. Broadcasts without that extra are ignored.
 */
package com.taldatec.yueta.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.MsgValues;

class HandlerReceiver extends BroadcastReceiver {
    final MessageHandler handler;

    HandlerReceiver(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        MsgValues pm = (MsgValues) intent.getSerializableExtra(MessageQueueService.KEY_INC_PMSG);
        if (pm != null) {
            handler.onMessage(pm);
        }
    }

}
