/*
 * Receives the outcome of a confirm dialog together with the object it concerns.
 */
package com.taldatec.yueta.dialog;

public interface ConfirmCallback {
    void onCancel(Object target);
    void onOK(Object target);
}
