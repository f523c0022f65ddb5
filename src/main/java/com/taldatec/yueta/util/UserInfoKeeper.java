/*
 * Keeps the signed-in user's data in SharedPreferences: uid, phone, stored password value, token
 * and a JSON login-info string in "user_login_info", the last map location in "location", and the
 * last login name in its own "user_login_name" file. Every setter commits synchronously. The two
 * exit paths differ: clearAll empties the whole login file, removeLoginInfo keeps the username,
 * and neither touches the location or login-name files.
 */
package com.taldatec.yueta.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.GeoPoint;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoKeeper {

	public static void saveUid(Context c, int uid) {
		Util.logInfo("UserInfoKeeper", String.format("Keep uid %s", uid));
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("com.molifang.yueta.key.uuid", uid);
		edit.commit();
	}
	
	public static void saveUserInfo(Context c, String phone, String pass,
			int uid) {
		// The log line prints a fixed mask in place of the password.
		Util.logInfo("UserInfoKeeper",
				String.format("Keep info %s/%s/%s", phone, "******", uid));
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("com.molifang.yueta.key.username", phone);
		// The password is stored after passing through MessageQueueService.md5Hex, so getPassword
		// returns that value, not the typed text.
		edit.putString("com.molifang.yueta.key.password", MessageQueueService.md5Hex(pass));
		edit.putInt("com.molifang.yueta.key.uuid", uid);
		edit.commit();
	}

	public static void saveLoginInfo(Context c, MsgValues value) {
		if (value != null) {
			Util.logInfo(
					"UserInfoKeeper",
					String.format("Keep login info: [%s]",
							MsgValues.toJsonObject(value)));
		}
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// The whole MsgValues is stored as one JSON string, so each call replaces every login
		// field kept before.
		edit.putString("login_info",
				MsgValues.toJsonObject(value).toString());
		edit.commit();
	}

	public static void saveToken(Context c, String token) {
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("login_token", token);
		edit.commit();
	}

	public static String getUsername(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);

		return prefs.getString("com.molifang.yueta.key.username", null);
	}

	public static String getPassword(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);

		return prefs.getString("com.molifang.yueta.key.password", null);
	}

	public static int getUid(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);

		// 0 means no uid was saved.
		return prefs.getInt("com.molifang.yueta.key.uuid", 0);
	}

	public static MsgValues getLoginInfo(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);

		// Returns null both when nothing is stored and when the stored text is not valid JSON; the
		// parse error is only printed.
		String loginInfoJson = prefs.getString("login_info",
				null);
		Util.logError("", "---------MsgValuesString" + loginInfoJson);
		JSONObject obj = null;
		try {
			obj = loginInfoJson == null ? null : new JSONObject(loginInfoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj == null ? null : MsgValues.fromJson(obj);
	}

	public static String getToken(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);

		return prefs.getString("login_token", null);
	}

	/**
	 * Removes every key in the login file, the username included.
	 */
	public static void clearAll(Context c) {
		Util.logInfo("UserInfoKeeper", String.format("Clear"));
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
	}

	public static void removeLoginInfo(Context c) {
		Util.logInfo("UserInfoKeeper", String.format("Exit"));
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_info", Context.MODE_APPEND);
		SharedPreferences.Editor edit = prefs.edit();
		// The username is left in place, so getUsername still returns it after this runs.
		edit.remove("com.molifang.yueta.key.uuid");
		edit.remove("com.molifang.yueta.key.password");
		edit.remove("login_info");
		edit.remove("login_token");
		edit.commit();
	}

	public static GeoPoint getLocation(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"location", Context.MODE_APPEND);
		// Coordinates are kept as integer micro-degrees, so 39.9 degrees is stored as 39900000;
		// with nothing saved a GeoPoint at 0,0 is returned.
		int lat = prefs.getInt("geo_latitude", 0);
		int lon = prefs.getInt("geo_longitude", 0);
		return new GeoPoint(lat, lon);
	}

	public static void saveLocation(Context c, GeoPoint loc) {
		SharedPreferences prefs = c.getSharedPreferences(
				"location", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("geo_latitude", loc.getLatitudeE6());
		edit.putInt("geo_longitude", loc.getLongitudeE6());
		edit.commit();
	}

	/**
	 * Kept in a separate file so that clearAll and removeLoginInfo leave it intact.
	 */
	public static void saveLoginName(Context c, String name) {
		Util.logInfo("UserInfoKeeper", "keepLoginName: " + name);
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_name", Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("com.molifang.yueta.loginname", name);
		editor.commit();
	}

	public static String getLoginName(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"user_login_name", Context.MODE_APPEND);
		return prefs.getString("com.molifang.yueta.loginname", null);
	}

}
