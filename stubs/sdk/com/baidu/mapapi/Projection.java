// Stand-in for the Baidu map SDK's Projection: maps GeoPoints to view pixels and back, linearly around
// the MapView's centre at the map's fixed scale.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = mapView.getWidth() / 2 + (point.getLongitudeE6() - mapView.centerLonE6) / MapView.E6_PER_PIXEL;
		out.y = mapView.getHeight() / 2 - (point.getLatitudeE6() - mapView.centerLatE6) / MapView.E6_PER_PIXEL;
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint(mapView.centerLatE6 - (y - mapView.getHeight() / 2) * MapView.E6_PER_PIXEL,
				mapView.centerLonE6 + (x - mapView.getWidth() / 2) * MapView.E6_PER_PIXEL);
	}
}
