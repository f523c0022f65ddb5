/*
 * Reads and writes notification switches in the "com_yueta_set_notification" preferences file;
 * each setter commits synchronously and each getter reads the file afresh, so a saved value is
 * seen by the next read.
 */
package com.taldatec.yueta.util;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationSettings {

	/**
	 * The speaker state is stored apart from saveSettings, so calling that method leaves this
	 * value unchanged.
	 */
	public static void setSpeakerOn(Context c, boolean state) {
		SharedPreferences prefs = c.getSharedPreferences(
				"com_yueta_set_notification", Context.MODE_APPEND);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("speaker_on_off", state);
		edit.commit();
	}

	/**
	 * All three switches are written in one commit, so callers pass every current value, not just
	 * the changed one.
	 */
	public static void saveSettings(Context c, boolean sound, boolean vibrate,
			boolean receive) {
		SharedPreferences prefs = c.getSharedPreferences(
				"com_yueta_set_notification", Context.MODE_APPEND);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("is_sound", sound);
		edit.putBoolean("is_vibrate", vibrate);
		edit.putBoolean("is_receive", receive);
		edit.commit();
	}

	/**
	 * Defaults when nothing was saved: sound and receive on, vibrate and speaker off.
	 */
	public static boolean isSoundOn(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"com_yueta_set_notification", Context.MODE_APPEND);
		return prefs.getBoolean("is_sound", true);
	}

	public static boolean isVibrateOn(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"com_yueta_set_notification", Context.MODE_APPEND);
		return prefs.getBoolean("is_vibrate", false);
	}

	public static boolean isReceiveOn(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				"com_yueta_set_notification", Context.MODE_APPEND);
		return prefs.getBoolean("is_receive", true);
	}
	
	public static boolean isSpeakerOn(Context c){
		SharedPreferences prefs = c.getSharedPreferences(
				"com_yueta_set_notification", Context.MODE_APPEND);
		return prefs.getBoolean("speaker_on_off", false);
	}

}
