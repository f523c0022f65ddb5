/*
 * Draws the location icon at the activity's selectedPoint and, in "send" mode, turns map drags
 * into picking a new point. Every touch re-reads the geo point under the screen centre; a move
 * hides the popup, and lifting the finger reverse-geocodes the new point and re-anchors the popup
 * there.
 */
package com.taldatec.mapapi;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.taldatec.yueta.util.Util;

public class LocationOverlay extends Overlay {
	final LocationActivity activity;
	Paint paint = new Paint();

	public LocationOverlay(LocationActivity activty) {
		super();
		this.activity = activty;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Point point = projection.toPixels(activity.selectedPoint, null);
		// The icon is centred horizontally with its top edge on the point, e.g. a 40-pixel-wide
		// icon at (200, 300) is drawn from (180, 300).
		canvas.drawBitmap(activity.icon, point.x - activity.icon.getWidth() / 2, point.y, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// In "send" mode false is returned, so the event is not reported as consumed.
		boolean result = false;
		if (activity.mode != null && activity.mode.equals("send")) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// The pin follows the map centre, not the touch position, since dragging the map moves
			// what lies under the centre.
			activity.selectedPoint = mapView.getProjection().fromPixels(activity.screenWidth / 2, activity.screenHeight / 2);
			int longitude = activity.selectedPoint.getLongitudeE6();
			int latitude = activity.selectedPoint.getLatitudeE6();

			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				Util.logInfo("xxxxxxxxxxx", "ACTION_DOWN:" + Integer.toString(longitude));
				Util.logInfo("yyyyyyyyyyy", "ACTION_DOWN:" + Integer.toString(latitude));
				break;
			case MotionEvent.ACTION_MOVE:
				Util.logInfo("xxxxxxxxxxx", "ACTION_MOVE:" + Integer.toString(longitude));
				Util.logInfo("yyyyyyyyyyy", "ACTION_MOVE:" + Integer.toString(latitude));
				LocationActivity.popView.setVisibility(View.INVISIBLE);
				// Replacing the overlay list leaves a single fresh overlay on the map.
				LocationActivity.mapView.getOverlays().clear();
				LocationActivity.mapView.getOverlays().add(new LocationOverlay(activity));
				break;
			case MotionEvent.ACTION_UP:
				Util.logInfo("xxxxxxxxxxx", "ACTION_UP:" + Integer.toString(longitude));
				Util.logInfo("yyyyyyyyyyy", "ACTION_UP:" + Integer.toString(latitude));
				LocationActivity.popView.setVisibility(View.VISIBLE);
				activity.progressBar.setVisibility(View.VISIBLE);
				activity.addressView.setVisibility(View.GONE);
				
				// geoSearch is created only in "send" mode, the only branch that reaches here.
				activity.geoSearch.reverseGeocode(activity.selectedPoint);
				// 81: anchored at the bottom centre of the view
				MapView.LayoutParams geoLP = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, activity.selectedPoint, 81);

				LocationActivity.mapView.updateViewLayout(LocationActivity.popView, geoLP);
				LocationActivity.mapView.invalidate();
				break;
			}
		} else {
			result = super.onTouchEvent(event, mapView);
		}
		return result;
	}
}
