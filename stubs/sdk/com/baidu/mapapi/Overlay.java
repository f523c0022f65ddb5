// Stand-in for the Baidu map SDK's Overlay: a layer a MapView draws and offers touch events to.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the event is used up; the map pans otherwise. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
