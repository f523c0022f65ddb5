// Stand-in for the Baidu map SDK's MKSearch: reverseGeocode answers on the main thread with the point's
// coordinates as the address text (no geocoding service exists here).
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		info.strAddr = String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
		handler.post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
