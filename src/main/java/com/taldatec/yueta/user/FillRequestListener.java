/*
 * Implements each overload of a from a_2 for the profile screen by writing the received exception
 * or JSON object to the error log with a fixed label. None of them touches the activity or the
 * state argument, so no outcome changes the screen.
 */
package com.taldatec.yueta.user;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import com.taldatec.yueta.util.Util;
import com.tencent.tauth.a_2;

class FillRequestListener implements a_2 {

	final UserInfoFillActivity activity;

	FillRequestListener(UserInfoFillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.tencent.b.c e, Object state) {
		// The label prefix is the only trace in the log of which overload ran.
		Util.logError("", "______HttpStatusException" + e);
	}

	@Override
	public void a(com.tencent.b.e e, Object state) {
		Util.logError("", "______NetworkUnavailableException" + e);
	}

	@Override
	public void a(IOException e, Object state) {
		Util.logError("", "______IOException" + e);
	}

	@Override
	public void a(Exception e, Object state) {
		Util.logError("", "Exception" + e);
	}

	@Override
	public void a(MalformedURLException e, Object state) {
		Util.logError("", "______MalformedURLException" + e);
	}

	@Override
	public void a(SocketTimeoutException e, Object state) {
		Util.logError("", "______SocketTimeoutException" + e);

	}

	@Override
	public void a(ConnectTimeoutException e, Object arg1) {
		Util.logError("", "______ConnectTimeoutException" + e);

	}

	@Override
	public void a(JSONException e, Object state) {
		Util.logError("", "______JSONException" + e);

	}

	@Override
	public void a(JSONObject json, Object state) {
		// The JSON object is only logged; nothing is parsed or stored from it.
		Util.logError("", "______onComplete" + json);
	}

}
