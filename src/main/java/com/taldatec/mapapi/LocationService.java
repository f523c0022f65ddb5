/*
 * Owns a map manager created and started at construction, with location updates going to a
 * LocationUpdateListener that stores the latest fix and point back into this object. Its key and
 * general listener are reused by LocationActivity when it rebuilds the manager.
 */
package com.taldatec.mapapi;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import com.taldatec.yueta.util.UserInfoKeeper;

public class LocationService {
	String apiKey = "YOUR_BAIDU_MAP_API_KEY";

	/**
	 * Static flag cleared by GeneralListener's callbacks.
	 */
	static boolean authFailed;

	private LocationListener locationListener = new LocationUpdateListener(this);
	
	Location lastLocation;
	GeoPoint lastPoint;

	Context context;
	
	public BMapManager mapManager;

	public static MKGeneralListener generalListener = new GeneralListener();

	public LocationService(Context context) {
		this.context = context;
		
		mapManager = new BMapManager(context);
		mapManager.init(apiKey, generalListener);

		// coordinate type 2 of the map SDK
		mapManager.getLocationManager().setLocationCoordinateType(2);
		mapManager.getLocationManager().setNotifyInternal(60, 15);
		mapManager.getLocationManager().requestLocationUpdates(locationListener);
		mapManager.start();
	}
	
	public Location getLocation() {
		return lastLocation;
	}
	
	public GeoPoint getGeoPoint() {
		// Before any fix arrives, falls back to the point saved by UserInfoKeeper and caches it.
		if (lastPoint == null) {
			lastPoint = UserInfoKeeper.getLocation(context);
		}
		return lastPoint;
	}

	/**
	 * True exactly when a fix has been stored.
	 */
	public boolean hasLocation() {
		Location location = getLocation();
		if (location != null) {
			int latitude = (int)(location.getLatitude() * 1e6);
			int longitude = (int)(location.getLongitude() * 1e6);
			return true;
		} else {
			return false;
		}
	}
}
