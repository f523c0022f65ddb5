/*
 * Handles touches on text messages. On ACTION_DOWN, if the text is a Spannable with URL spans, the
 * first span's URL opens ChatWarningActivity and the touch is consumed. Plain text, text without
 * links and every other action return false, so the TextView keeps its normal touch handling.
 */
package com.taldatec.yueta.chat;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class LinkTouchListener implements View.OnTouchListener {

    final ChatAdapter adapter;

    LinkTouchListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                TextView widget = (TextView) v;
                Spannable buffer = null;
                CharSequence text = widget.getText();
                if (text instanceof Spannable) {
                    buffer = (Spannable) text;
                    URLSpan[] urls = buffer.getSpans(0, text.length(),
                        URLSpan.class);

                    if (urls.length > 0) {
                        // Only the first link is used, wherever the touch landed.
                        String url = urls[0].getURL();
                        ChatWarningActivity.start(adapter.controller.activity,
                            url);
                        return true;
                    }
                }
                break;
        }
        return false;
    }
}
