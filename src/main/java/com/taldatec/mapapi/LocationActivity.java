/*
 * Shows a map where the user either views a received location or picks one to send. onCreate
 * starts the shared map manager, adds an address popup and a LocationOverlay, then branches on the
 * "state" extra: "receive" centres on the given coordinates and shows the given address, while
 * "send" starts from the last fix and reverse-geocodes it through GeocodeListener. The overlay and
 * the listener write back into selectedPoint, address and the static popView and mapView. onOK
 * returns the picked point and address to the caller.
 */
package com.taldatec.mapapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.stats.analytics.AnalyticsAgent;
import com.taldatec.net.CoordinateConverter;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.ContactUnreadManager;
import com.taldatec.yueta.util.Util;

public class LocationActivity extends MapActivity {
	private MapController mapController;
	/**
	 * Static so LocationOverlay and GeocodeListener can reach the popup and map; onDestroy clears
	 * them.
	 */
	static View popView = null;
	static MapView mapView = null;
	TextView addressView = null;
	ProgressBar progressBar = null;
	Context context;
	Bitmap icon;
	Button rightButton;
	String address;
	String locationInfo;
	int screenWidth, screenHeight;
	GeoPoint currentPoint = null;
	private ContactUnreadManager helper;

	public LocationService locationService = null;
	
	/**
	 * Inflates the address popup and adds it to the map with no geo point yet; onCreate re-anchors
	 * it at selectedPoint once that is known.
	 */
	private void showPopView() {
		LayoutInflater mInflater = super.getLayoutInflater();
		popView = mInflater.inflate(R.layout.popview_location, null);
		addressView = (TextView) popView.findViewById(R.id.popview_address);
		progressBar = (ProgressBar) popView.findViewById(R.id.popview_ProgressBar);

		// 81: anchored at the bottom centre of the view
		MapView.LayoutParams geoLP = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, 81);

		mapView.addView(popView, geoLP);
	}
	
	MKSearch geoSearch = null;
	GeoPoint selectedPoint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		
		context = this;
		
		Display curDisplay = this.getWindowManager().getDefaultDisplay();
		screenWidth = curDisplay.getWidth();
		screenHeight = curDisplay.getHeight();

		icon = BitmapFactory.decodeResource(getResources(), R.drawable.location_icon);
		
		locationService = YuetaApp.getInstance().getMapClient();
		// The map manager is shared through the app's LocationService; it is rebuilt with the same
		// key and general listener if absent, then started.
		if (locationService.mapManager == null) {
			locationService.mapManager = new BMapManager(getApplication());
			locationService.mapManager.init(locationService.apiKey, LocationService.generalListener);
		}

		locationService.mapManager.start();
		
		super.initMapActivity(locationService.mapManager);

		mapView = (MapView) findViewById(R.id.location_bmapsView);
		rightButton = (Button) findViewById(R.id.right_button);

		mapView.setDrawOverlayWhenZooming(true);

		mapController = mapView.getController();

		showPopView();

		Intent intent = getIntent();
		// mode is also read by LocationOverlay to decide whether touches move the pin.
		mode = intent.getExtras().getString("state");
		if (mode != null && mode.equals("receive")) {
			rightButton.setVisibility(View.GONE);
			Double longitude = intent.getExtras().getDouble("longitude");
			Double latitude = intent.getExtras().getDouble("latitude");
			// Degrees are stored as integer microdegrees, e.g. latitude 39.915 becomes 39915000.
			selectedPoint = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
			mapController.setCenter(selectedPoint);
			mapController.animateTo(selectedPoint);
			
			address = getIntent().getStringExtra("address");

			progressBar.setVisibility(View.GONE);
			addressView.setVisibility(View.VISIBLE);
			addressView.setText(address == null ? "未知" : address);
		} else if (mode != null && mode.equals("send")) {
			rightButton.setVisibility(View.VISIBLE);
			Location location = locationService.getLocation();
			if (location == null) {
				// Without a fix, the starting point is whatever lies under the screen centre
				// pixel.
				selectedPoint = mapView.getProjection().fromPixels(screenWidth / 2, screenHeight / 2);
			} else {
				currentPoint = new GeoPoint((int)(location.getLatitude() * 1e6), (int)(location.getLongitude() * 1e6));
				if (currentPoint != null) {
					mapController.setCenter(currentPoint);
					mapController.animateTo(currentPoint);
					selectedPoint = currentPoint;
				}
			}
			
			geoSearch = new MKSearch();
			geoSearch.init(locationService.mapManager, new GeocodeListener(this));
			// The address arrives later in GeocodeListener.onGetAddrResult; until then the spinner
			// shows instead of the text.
			geoSearch.reverseGeocode(selectedPoint);
			
			progressBar.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.GONE);
		} 
		
		// Anchors the popup's bottom centre on the chosen point now that it is set.
		MapView.LayoutParams geoLP = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, selectedPoint, 81);
		mapView.updateViewLayout(popView, geoLP);
		mapView.getOverlays().add(new LocationOverlay(this));
		
		helper = new ContactUnreadManager();
		helper.register(this);
	}
	
	public void onOK(View view) {
		// Microdegrees go back to degrees before conversion; the "location" extra holds the two
		// converted values and the address joined by '|', with an empty last segment when address
		// is null.
		double[] geoPoint = CoordinateConverter.convert(selectedPoint.getLatitudeE6() / 1e6, selectedPoint.getLongitudeE6() / 1e6);
		locationInfo = String.valueOf(geoPoint[0]) + '|' + String.valueOf(geoPoint[1]) + '|' + (address == null ? "" : address);
		Util.logError("LocationActivity onOK", "点击坐标：" + locationInfo);
		Intent retData = new Intent();
		retData.putExtra("location", locationInfo);
		setResult(RESULT_OK, retData);
		finish();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		geoSearch = null;
		// Static fields are cleared only when they belong to this instance, so a newer instance's
		// map and popup survive this one's destruction.
		if (mapView != null && mapView.getContext() == this) {
			mapView = null;
			popView = null;
		}
		if (!isFinishing()) {
			helper.unregister();
		}
		super.onDestroy();
	}
	
	String mode;
	
	public void onCancel(View view) {
		finish();
	}
	
	@Override
	protected void onPause() {
		// The shared manager is stopped here and restarted in onResume. The helper is unregistered
		// here when the activity is finishing, otherwise in onDestroy.
		if (locationService.mapManager != null) {
			locationService.mapManager.stop();
		}
		//释放宿主Activity的资源
		if (isFinishing()) {
			helper.unregister();
		}
		super.onPause();
		AnalyticsAgent.pageEnd(this);
	}

	@Override
	protected void onResume() {
		if (locationService.mapManager != null) {
			// Restarts the manager stopped in onPause.
			locationService.mapManager.start();
		}
		super.onResume();
		AnalyticsAgent.pageStart(this);
	}
}
