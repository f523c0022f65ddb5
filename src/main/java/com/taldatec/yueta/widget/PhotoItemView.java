/*
 * An ImageView that, once it is marked as the cover through setSelectedState, draws a white strip
 * with black text across the bottom of its image.
 */
package com.taldatec.yueta.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Thumbnail in the profile photo strip; the album cover carries a "封面" mark.
 */
public class PhotoItemView extends ImageView {
	private boolean cover;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PhotoItemView(Context context) {
		super(context);
	}

	public void setSelectedState(boolean cover) {
		this.cover = cover;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cover) {
			paint.setTextSize(getResources().getDisplayMetrics().density * 12);
			paint.setColor(Color.WHITE);
			// The strip is 1.4 text heights tall; at density 2 the text is 24 px, so the strip
			// covers the bottom 33.6 px.
			canvas.drawRect(0, getHeight() - paint.getTextSize() * 1.4f, getWidth(), getHeight(), paint);
			paint.setColor(Color.BLACK);
			canvas.drawText("封面", 4, getHeight() - paint.getTextSize() * 0.35f, paint);
		}
	}
}
