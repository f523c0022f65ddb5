package com.taldatec.yueta.request;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.upload.message.Message;

import java.io.IOException;

/**
 * Writes one message to the queue's connection.
 */
public class SendTask {
    private final RequestQueue queue;
    private final MsgValues message;

    public SendTask(RequestQueue queue, MsgValues message) {
        this.queue = queue;
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void execute() throws IOException {
        queue.write(message.getBody());
    }
}
