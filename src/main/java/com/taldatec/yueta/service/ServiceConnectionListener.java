/*
 * Turns RequestQueue connection events into service actions. On each connect it broadcasts a
 * "connected" action, sends a heartbeat and replays messages the connection refused earlier. On
 * each disconnect it only broadcasts a "disconnected" action.
 */
package com.taldatec.yueta.service;

import android.content.Intent;

import com.taldatec.yueta.request.MessageListener;
import com.taldatec.yueta.util.Util;

import java.util.List;

class ServiceConnectionListener implements MessageListener {
    final MessageQueueService service;

    ServiceConnectionListener(MessageQueueService service) {
        this.service = service;
    }

    @Override
    public void onConnected(String host, int port) {
        Util.logInfo("MessageQueueService", "Connected");
        service.sendBroadcast(new Intent(MessageQueueService.ACTION_PREFIX + "connected"));
        // The heartbeat goes out first and, when a token exists, resets the heartbeat timer before
        // any queued messages are replayed.
        service.sendHeartbeat();
        service.resendPendingMessages();
    }

    @Override
    public void onDisconnected(List unsent, List requests) {
        Util.logInfo("MessageQueueService", "Disconnected");
        service.sendBroadcast(new Intent(MessageQueueService.ACTION_PREFIX + "disconnected"));
    }
}
