/*
 * Handles map search results for a LocationActivity; only the address callback does work, filling
 * the activity's popup with the resolved address, or hiding the popup and showing a toast when no
 * result comes back.
 */
package com.taldatec.mapapi;

import android.view.View;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.taldatec.yueta.dialog.ToastUtil;
import com.taldatec.yueta.util.Util;

public class GeocodeListener implements MKSearchListener {
	final LocationActivity activity;
	
	public GeocodeListener(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
		// The error code is not consulted; a non-null result alone counts as success, and the
		// spinner is replaced by the address text.
		if (result != null) {
			activity.address = result.strAddr;
			activity.progressBar.setVisibility(View.GONE);
			activity.addressView.setVisibility(View.VISIBLE);
			activity.addressView.setText(activity.address);
		} else {
			// Clearing address makes onOK send an empty address segment instead of a stale one.
			activity.address = null;
			Util.logError("LocationActivity onGetAddrResult", "获取地理信息失败");
			LocationActivity.popView.setVisibility(View.INVISIBLE);
			ToastUtil.showToast(activity.context, "获取地理信息失败");
		}
	}

	/**
	 * The activity's search only calls reverseGeocode, so the remaining callbacks do nothing.
	 */
	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {}

	@Override
	public void onGetRGCShareUrlResult(String arg0, int arg1) {}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {}
}
