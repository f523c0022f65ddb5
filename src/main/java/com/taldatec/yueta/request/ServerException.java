package com.taldatec.yueta.request;

import com.taldatec.yueta.model.MsgValues;

/**
 * A reply whose "code" is not 1.
 */
public class ServerException extends Exception {
    private int code;

    public ServerException(MsgValues response) {
        super("Server error: " + response);
        this.code = response.getInt("code", -1);
    }

    public int getCode() {
        return code;
    }
}
