/*
 * A ScrollView whose own touch handling can be switched off with setEnableTouch. While the flag is
 * false, onTouchEvent returns false without reaching ScrollView, so drags do not scroll it. The
 * flag starts true with every constructor.
 */
package com.taldatec.yueta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewTouchControl extends ScrollView {

	private boolean touchEnabled = true;

	public ScrollViewTouchControl(Context context) {
		super(context);
		touchEnabled = true;
	}

	public ScrollViewTouchControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewTouchControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchEnabled) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	public void setEnableTouch(boolean enable) {
		touchEnabled = enable;
	}

}
