/*
 * Receives the filter dialog's choice among three options, and onCancel whenever that dialog
 * closes.
 */
package com.taldatec.yueta.dialog;

public interface FilterCallback {
    void onLeftSelected();

    void onCenterSelected();

    void onRightSelected();

    void onCancel();
}
