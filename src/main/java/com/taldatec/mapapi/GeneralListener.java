/*
 * Receives map SDK network and permission callbacks; each clears LocationService.authFailed,
 * ignoring the error code.
 */
package com.taldatec.mapapi;

import com.baidu.mapapi.MKGeneralListener;

final class GeneralListener implements MKGeneralListener {
	@Override
	public void onGetNetworkState(int iError) {
		LocationService.authFailed = false;
	}

	@Override
	public void onGetPermissionState(int iError) {
		LocationService.authFailed = false;
	} 
}
