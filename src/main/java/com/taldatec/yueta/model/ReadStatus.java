/*
 * Response states carrying codes; codeDifference subtracts codes, so Responsed minus Read gives 1.
 */
package com.taldatec.yueta.model;

public enum ReadStatus {
    NotRead(0),
    Responsed(2),
    Read(1);

    private int code;

    private ReadStatus(int value) {
        code = value;
    }

    public int codeDifference(ReadStatus status) {
        return code - status.code;
    }
}
