// Stand-in for the Baidu map SDK's location manager (BMapManager.getLocationManager()): reads Android's
// LocationManager (GPS and network providers) and hands each fix to the registered LocationListeners on
// the main thread, the last known one as soon as the engine runs and then every update.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private long intervalMillis = 1000;
	private boolean started;

	private final android.location.LocationListener updates = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Fixes are handed over in the coordinates Android gives; the caller converts them. */
	public void setLocationCoordinateType(int type) {
	}

	/** Seconds between notifications: the first is the interval the updates are asked at. */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		intervalMillis = maxSeconds * 1000L;
	}

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
		if (started) {
			final Location last = lastKnown();
			if (last != null) {
				final LocationListener target = listener;
				handler.post(new Runnable() {
					public void run() {
						target.onLocationChanged(last);
					}
				});
			}
		}
	}

	void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			if (manager.getAllProviders().contains(provider)) {
				manager.requestLocationUpdates(provider, intervalMillis, 0, updates, Looper.getMainLooper());
			}
		}
		Location last = lastKnown();
		if (last != null) {
			deliver(last);
		}
	}

	void stop() {
		if (!started) {
			return;
		}
		started = false;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(updates);
	}

	private Location lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : PROVIDERS) {
			if (manager.getAllProviders().contains(provider)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		}
		return best;
	}

	private void deliver(final Location location) {
		handler.post(new Runnable() {
			public void run() {
				for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}
}
