/*
 * One-shot helper for a single request and its reply. send() registers a receiver on an action
 * derived from the request's sequence and asks MessageQueueService for a single-use handler on
 * that action. It then optionally schedules a timeout on mainHandler and finally sends the
 * request. Replies arrive through a ServiceResultReceiver bound to this task, and TimeoutRunnable
 * calls onTimeout. close() removes the receiver and the timeout at most once.
 */
package com.taldatec.yueta.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.taldatec.yueta.model.MsgValues;

public abstract class ResponseTask {

    /**
     * Created when the class loads, so it binds to the looper of the thread that first loads
     * ResponseTask.
     */
    private static Handler mainHandler = new Handler();

    private MsgValues request;

    boolean cancelled;
    private Context context;

    private BroadcastReceiver responseReceiver = new ServiceResultReceiver(this);

    private String action;

    private TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this);

    /**
     * A value of zero or less means no timeout is scheduled.
     */
    private long timeoutMillis = -1;

    private boolean started;

    private boolean closed;

    public ResponseTask(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
    }

    public ResponseTask(Context context, MsgValues request) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        setRequest(request);
    }

    /**
     * Acts only after send and only once, so unregisterReceiver is called only for a receiver that
     * send registered.
     */
    final void close() {
        if (started && !closed) {
            closed = true;
            context.unregisterReceiver(responseReceiver);
            mainHandler.removeCallbacks(timeoutRunnable);
        }
    }

    public abstract void onTimeout();

    public void setTimeoutMillis(long millis) {
        timeoutMillis = millis;
    }

    public abstract void onResponse(MsgValues resp);

    public abstract void onError(Exception e);

    public void send() {
        if (started) {
            throw new IllegalStateException("This is a one time task, has been used");
        }
        if (request == null) {
            throw new IllegalStateException("Request message not set");
        }
        cancelled = false;
        started = true;
        // Builds a per-request action. For example, sequence 42 gives
        // "<package>.action.receive_response_42", so tasks with different sequences do not receive
        // each other's replies.
        action = String.format("%s.action.receive_response_%s", context.getPackageName(), request.getSequence());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(responseReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(responseReceiver, new IntentFilter(action));
        }
        // The single-use handler is registered before the request is sent, so a reply has a
        // destination when it arrives.
        MessageQueueService.registerMessageHandler(context, true, request, action);
        if (timeoutMillis > 0) {
            mainHandler.postDelayed(timeoutRunnable, timeoutMillis);
        }
        MessageQueueService.sendMessage(context, request);
    }

    public void setRequest(MsgValues req) {
        if (req == null) {
            throw new NullPointerException();
        }
        request = req;
    }

    /**
     * Sets the flag that makes a pending timeout do nothing, then closes the task. Before send,
     * close does nothing and send resets the flag.
     */
    public void cancel() {
        cancelled = true;
        close();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public MsgValues getRequest() {
        return request;
    }

    public Context getContext() {
        return context;
    }
}
