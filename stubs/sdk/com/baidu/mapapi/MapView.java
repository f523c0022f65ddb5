// Stand-in for the Baidu map SDK's MapView: an inflatable ViewGroup showing a plain grid map around the
// controller's centre (fixed scale), drawing its Overlays, panning on drag and placing child views at
// the GeoPoints of their MapView.LayoutParams.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	/** Map scale: millionths of a degree per pixel. */
	static final int E6_PER_PIXEL = 20;
	/**
	 * No zoom exists here, unlike the SDK's MapView: at 20 E6 per pixel, each 50-pixel grid cell
	 * always spans 0.001 degrees.
	 */
	private static final int GRID = 50;

	int centerLatE6;
	int centerLonE6;
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint gridPaint = new Paint();
	private float lastX, lastY;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
		gridPaint.setColor(Color.rgb(200, 200, 190));
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gridPaint.setColor(Color.rgb(200, 200, 190));
	}

	/**
	 * Ignored in this stub, which never zooms; the SDK's MapView uses it to choose whether
	 * overlays are drawn during a zoom.
	 */
	public void setDrawOverlayWhenZooming(boolean draw) {
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	void moveTo(GeoPoint point) {
		centerLatE6 = point.getLatitudeE6();
		centerLonE6 = point.getLongitudeE6();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0;
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params instanceof LayoutParams && ((LayoutParams) params).point != null) {
				Point p = projection.toPixels(((LayoutParams) params).point, null);
				int align = ((LayoutParams) params).alignment;
				int horizontal = align & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = align & Gravity.VERTICAL_GRAVITY_MASK;
				x = horizontal == Gravity.CENTER_HORIZONTAL ? p.x - w / 2 : horizontal == Gravity.RIGHT ? p.x - w : p.x;
				y = vertical == Gravity.BOTTOM ? p.y - h : vertical == Gravity.CENTER_VERTICAL ? p.y - h / 2 : p.y;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A flat background and grid stand in for the SDK's map tiles; the offsets move the lines
		// with the centre, so the grid pans with the map.
		canvas.drawColor(Color.rgb(236, 234, 222));
		int offsetX = Math.floorMod(-centerLonE6 / E6_PER_PIXEL, GRID);
		int offsetY = Math.floorMod(centerLatE6 / E6_PER_PIXEL, GRID);
		for (int x = offsetX; x < getWidth(); x += GRID) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (int y = offsetY; y < getHeight(); y += GRID) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> current = new ArrayList<Overlay>(overlays);
		for (int i = current.size() - 1; i >= 0; i--) {
			if (current.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			centerLonE6 -= (int) ((event.getX() - lastX) * E6_PER_PIXEL);
			centerLatE6 += (int) ((event.getY() - lastY) * E6_PER_PIXEL);
			lastX = event.getX();
			lastY = event.getY();
			requestLayout();
			invalidate();
			break;
		}
		return true;
	}

	/** Places a child view at a GeoPoint; alignment is a Gravity (e.g. 81 = bottom, centred). */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		GeoPoint point;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
