/*
 * Limits an EditText to a maximum length counted in GBK bytes and can show how many characters are
 * left. After each edit it first passes the text to the optional listener. It then trims the
 * character before the cursor if the byte count is over the limit, and finally updates the counter
 * view.
 */
package com.taldatec.yueta.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

final class LengthLimitWatcher implements TextWatcher {

    private CharSequence lastText;
    private int selectionStart;
    private int selectionEnd;
    final EditText editText;
    final int maxLength;
    final TextView counterView;
    final TextChangeListener listener;

    LengthLimitWatcher(TextChangeListener listener, EditText editText, int maxLength, TextView counterView) {
        this.listener = listener;
        this.editText = editText;
        this.maxLength = maxLength;
        this.counterView = counterView;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        
        if ( listener != null ) {
            listener.onTextEdited(editable);
        }
        
        selectionStart = editText.getSelectionStart();
        selectionEnd = editText.getSelectionEnd();
        // ASCII characters count 1 against maxLength and Chinese characters count 2.
        int msgLength = Utils.getGbkByteLength(editText.getText().toString());
        if (msgLength > maxLength) {
            // Removes the selection plus the one character before the cursor; writing the text
            // back can fire this watcher again, which trims once more if the text is still too
            // long.
            editable.delete(selectionStart - 1, selectionEnd);
            int tempSelection = editable.length();
            editText.setText(editable);
            editText.setSelection(tempSelection);
        }
        
        if ( counterView != null ) {
            int leftCounts = maxLength - msgLength;
            if (leftCounts <= 0) {
                counterView.setText(String.format("%1$d 字", 0));
            } else {
                int leftWords = 0;
                // Turns the remaining bytes into remaining two-byte characters, rounding up when
                // the byte count is odd: maxLength 140 with 5 bytes used leaves 135, shown as
                // (135+1)/2 = 68.
                if ( msgLength%2 == 0 ) {
                    leftWords = leftCounts/2;
                } else {
                    leftWords = (leftCounts+1)/2;
                }
                
                counterView.setText(String.format("%1$d 字", leftWords));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastText = s;
    }
}
