/*
 * Base class for code that wants server messages of one name and category. register() listens on a
 * broadcast action private to this handler and asks MessageQueueService to route matching messages
 * there. HandlerReceiver then passes each message to onMessage.
 */
package com.taldatec.yueta.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.taldatec.yueta.model.MsgValues;

public abstract class MessageHandler {
    private Context context;
    private String action;
    private String name;
    private String category;

    private BroadcastReceiver receiver = new HandlerReceiver(this);

    public MessageHandler(Context context, String name, String category) {
        this.context = context;
        this.name = name;
        this.category = category;
        // The action is built from the package name, category and name. For example, package "p",
        // category "system" and name "x" give "p.action.system_x", so each name and category pair
        // gets its own action.
        this.action = String.format(
                "%s.action.%s_%s",
                context.getPackageName(),
                this.category,
                this.name);
    }

    public void register() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
        // The registration is sent with the disposable flag set to false.
        // handleHandlerRegistration reads that flag for name and category registrations.
        MessageQueueService.registerNamedHandler(context, false, name, category, action);
    }

    public abstract void onMessage(MsgValues msg);
}
