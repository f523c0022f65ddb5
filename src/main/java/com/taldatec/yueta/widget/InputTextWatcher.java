/*
 * Keeps the chat input and its send buttons in step with the text after every edit. Text that is
 * not all whitespace is cleaned with stripOpenTag and shows the text-send button in place of the
 * resource button. Empty or whitespace-only text does the reverse.
 */
package com.taldatec.yueta.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class InputTextWatcher implements TextWatcher {
final ChatBtnWidget widget;

InputTextWatcher(ChatBtnWidget chatBtnWidget) {
    widget = chatBtnWidget;
}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
}

@Override
public void afterTextChanged(Editable s) {
    if (s.toString().trim().length() > 0) {
        String orgStr = s.toString();
        String modifyHead = widget.stripOpenTag(orgStr);

        // setText triggers this watcher again; the loop ends once stripOpenTag returns its input
        // unchanged.
        if (!orgStr.equals(modifyHead)) {
            widget.messageInput.setText(modifyHead);
            // setText moves the cursor, so it is placed back at the end of the cleaned text.
            widget.messageInput.setSelection(modifyHead.length());
        }

        if (widget.sendResourceButton != null) {
            widget.sendResourceButton.setVisibility(View.GONE);
        }
        if (widget.sendTextButton != null) {
            widget.sendTextButton.setVisibility(View.VISIBLE);
        }
    } else {
        // In comment-only mode the resource button stays hidden even when the input is empty.
        if (widget.sendResourceButton != null && !widget.commentOnly) {
            widget.sendResourceButton.setVisibility(View.VISIBLE);
        }
        if (widget.sendTextButton != null) {
            widget.sendTextButton.setVisibility(View.GONE);
        }
    }
}
}
