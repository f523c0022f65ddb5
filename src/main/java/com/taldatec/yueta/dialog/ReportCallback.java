package com.taldatec.yueta.dialog;

/**
 * Receives which of the report dialog's three rows was tapped, with its target object.
 */
public interface ReportCallback {
    void onOption1(Object target);
    void onOption2(Object target);
    void onOption3(Object target);
}
