/*
 * Single receiver that the service registers for all its internal actions, dispatching each one by
 * action string. It stores the token from login replies and stops the service on a forced logout.
 * On each alarm tick it either keeps an open connection alive with heartbeats or decides whether
 * to reconnect.
 */
package com.taldatec.yueta.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;

class ServiceReceiver extends BroadcastReceiver {
    final MessageQueueService service;

    ServiceReceiver(MessageQueueService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        Util.logInfo("MessageQueueService", "Got broadcast: " + intent.getAction());
        if (MessageQueueService.ACTION_SEND_MESSAGE_REQ.equals(intent.getAction())) {
            service.handleSendRequest(intent);
        } else if (MessageQueueService.ACTION_REGISTER_HANDLER.equals(intent.getAction())) {
            service.handleHandlerRegistration(intent);
        } else if (MessageQueueService.ACTION_EXCHANGE_USER.equals(intent.getAction())) {
            service.handleUserExchange(intent);
        } else if (MessageQueueService.ACTION_AUTHERATION_RESULT.equals(intent.getAction())) {
            Util.logInfo("MessageQueueService", "autheration result: " + intent.hasExtra(MessageQueueService.KEY_INC_PMSG));
            // Login replies arrive here because login() binds its ServiceRequest to this action.
            // Error broadcasts on the same action carry KEY_ERR_PMSG instead, so this check skips
            // them.
            if (intent.hasExtra(MessageQueueService.KEY_INC_PMSG)) {
                MsgValues pm = (MsgValues) intent.getSerializableExtra(MessageQueueService.KEY_INC_PMSG);
                MsgValues dataMap = pm.getMap("data");
                String token = dataMap.getText("token");
                UserInfoKeeper.saveToken(service, token);
            }
        } else if (MessageQueueService.ACTION_FORCE_USER_LOGOUT.equals(intent.getAction())) {
            Util.logInfo("MessageQueueService", "Force logout");
            if (service.connection != null) {
                // stopSelf leads to onDestroy, which disconnects and resets the static and
                // instance state.
                service.stopSelf();
            }
        } else if (MessageQueueService.connectCheckAction.equals(intent.getAction())) {
            Util.logInfo("MessageQueueService", "-----------------------------Connect check start-----------------------------");
            // connection is non-null whenever this receiver is registered, because initialize
            // creates it and onDestroy unregisters the receiver before clearing it.
            Util.logInfo("MessageQueueService", "Connect check, is connected: " + service.connection.isConnected());
            if (service.connection.isConnected()) {
                boolean free = System.currentTimeMillis() - service.connection.getLastTaskTime() > 30 * 1000
                        && System.currentTimeMillis() - service.connection.getLastReadTime() > 30 * 1000;
                Util.logInfo("MessageQueueService", "Connect check, is free enougn: " + free + " is in forgeground: " + YuetaApp.getInstance().isAppForeground());
                // The 15-second tick sends a heartbeat only once isHeartbeatDue reports that 5
                // minutes have passed.
                if (service.isHeartbeatDue()) {
                    Util.logInfo("MessageQueueService", "Connect check, send heart beat");
                    service.sendHeartbeat();
                }
            } else {
                // Reconnects once the connection has been down for more than a minute, or at once
                // if the app is in the foreground. For example, 40 seconds after a drop with the
                // app in the background, nothing happens until a later tick.
                boolean needLogin = System.currentTimeMillis() - service.connection.getDisconnectTime() > 60 * 1000;
                boolean foreground = YuetaApp.getInstance().isAppForeground();
                Util.logInfo("MessageQueueService", "Connect check, need connect: " + needLogin + " is in foreground: " + foreground);
                if (needLogin || foreground) {
                    Util.logInfo("MessageQueueService", "Connect check, need connect or is in forground, do login");
                    service.connection.connect();
                }
            }
            Util.logInfo("MessageQueueService", "----------------------------- Connect check end -----------------------------");
        }
        Util.logInfo("MessageQueueService", "Got broadcast processed: " + intent.getAction());
    }
}
