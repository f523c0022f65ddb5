/*
 * Connects the chat input widget's callbacks to CommentController: stopping pauses the panel, and
 * typed messages become comments. The error, warning and result callbacks do nothing.
 */
package com.taldatec.yueta.wishing;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taldatec.yueta.widget.ChatWidgetCallback;

class InputPanelCallback extends ChatWidgetCallback {
    final CommentController panel;

    InputPanelCallback(CommentController panel2) {
        this.panel = panel2;
    }

    @Override
    public void onStop() {
        this.panel.onPause();
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onWarning(String warning) {
    }

    @Override
    public void onResult(String result) {
    }

    @Override
    public void onMessage(String message) {
        // A plain message is sent with type 1 and user id 0. Then the soft keyboard is hidden from
        // the focused view's window.
        this.panel.sendComment(message, 1, 0);
        View view = this.panel.activity.getCurrentFocus();
        // If there is no focused view or no window token, the keyboard is left as it is.
        if (view != null) {
            IBinder token = view.getWindowToken();
            if (token != null) {
                ((InputMethodManager) this.panel.activity.getSystemService("input_method")).hideSoftInputFromWindow(token, 0);
            }
        }
    }

    @Override
    public void onMessageAt(String message, int userId) {
        // A message aimed at a user is sent with type 2 and that userId. The keyboard is not
        // hidden on this path.
        this.panel.sendComment(message, 2, userId);
    }
}
