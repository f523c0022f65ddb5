// Stand-in for the Tencent (QQ) open SDK's IRequestListener (obfuscated com.tencent.tauth.a_2): the answer
// of an open API request, or the failure it met.
package com.tencent.tauth;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public interface a_2 {
	void a(JSONObject response, Object state);

	void a(IOException e, Object state);

	void a(MalformedURLException e, Object state);

	void a(SocketTimeoutException e, Object state);

	void a(ConnectTimeoutException e, Object state);

	void a(JSONException e, Object state);

	void a(com.tencent.b.c e, Object state);

	void a(com.tencent.b.e e, Object state);

	void a(Exception e, Object state);
}
