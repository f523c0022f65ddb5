/*
 * Links a handler registration on the connection to Android broadcasts. The service sends it
 * through the connection, and each reply or error it is told about is rebroadcast on the action it
 * was created with. One constructor wraps a request message, and the other wraps a name and
 * category pair plus a disposable flag. Both pass these values to MessageRequest.
 */
package com.taldatec.yueta.service;

import android.content.Context;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.request.MessageRequest;
import com.taldatec.yueta.util.Util;

class ServiceRequest extends MessageRequest {
    final MessageQueueService service;

    public ServiceRequest(MessageQueueService service, Context context, MsgValues request, String action) {
        super(request);
        this.service = service;
        this.context = context;
        this.action = action;
    }

    public ServiceRequest(MessageQueueService service, Context context, boolean disposable, String a, String c, String action) {
        super(disposable, a, c);
        this.service = service;
        this.context = context;
        this.action = action;
    }

    private Context context;
    private String action;

    @Override
    public boolean onResponse(MsgValues incoming, MsgValues previousRequest) {
        Util.logInfo("MessageQueueService", "Handle incoming message: " + incoming);
        MessageQueueService.broadcastIncoming(context, incoming, previousRequest, action);
        super.onResponse(incoming, previousRequest);
        return false;
    }

    @Override
    public boolean handleError(MsgValues msg, Throwable e) {
        Util.logInfo("MessageQueueService", "Handle response error: " + msg + e);
        // Here the base handler runs first, and then the error is broadcast with the original
        // request attached.
        super.handleError(msg, e);
        MessageQueueService.broadcastError(action, context, msg, getRequest(), e);
        return false;
    }

    @Override
    public boolean handleIoError(MsgValues msg, Throwable e) {
        Util.logInfo("MessageQueueService", "Handle send error: " + msg + e);
        super.handleIoError(msg, e);
        // Send failures use the simple variant, which treats the failed message as the request.
        MessageQueueService.broadcastErrorSimple(action, context, msg, e);
        return false;
    }
}
