package com.taldatec.yueta.request;

import com.taldatec.yueta.upload.message.Message;

/**
 * A handler registered on the RequestQueue; it gets every incoming message it matches.
 */
public abstract class MessageHandler {

    public abstract void handle(Message message);

    public abstract void onError(Message message, Throwable e);

    public boolean matches(Message message) {
        return false;
    }

    public boolean isDone() {
        return true;
    }
}
