/*
 * Receives location fixes for a LocationService, stores them there, broadcasts each within the app
 * and persists a converted point.
 */
package com.taldatec.mapapi;

import android.content.Intent;
import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.taldatec.net.CoordinateConverter;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;

class LocationUpdateListener implements LocationListener {
	final LocationService owner;

	LocationUpdateListener(LocationService owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location locationData) {
		if (locationData == null) {
			// A null fix leaves the previous location and point unchanged.
			Util.logInfo("MapAPI.enclosing_method", String.format("Location is null"));
		} else {
			owner.lastLocation = locationData;
			Intent locationIntent = new Intent("com.taldatec.action.locationupdate");
			// Setting the package limits delivery to receivers in this app.
			locationIntent.setPackage(owner.context.getPackageName());
			locationIntent.putExtra("location", locationData);
			owner.context.sendBroadcast(locationIntent);

			double[] geoPoint = CoordinateConverter.convert(owner.lastLocation.getLatitude(), owner.lastLocation.getLongitude());
			// The converter's first and second values become latitude and longitude in
			// microdegrees, the form getGeoPoint returns and UserInfoKeeper saves.
			owner.lastPoint = new GeoPoint((int)(geoPoint[0] * 1e6), (int)(geoPoint[1] * 1e6));

			if (owner.hasLocation()) {
				UserInfoKeeper.saveLocation(owner.context, owner.lastPoint);
			}
		}
	}
}
