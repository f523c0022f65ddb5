/*
 * Static toast helpers that do nothing when the context is null.
 */
package com.taldatec.yueta.dialog;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * resId must name a string resource; the toast uses the short duration, as showToast does.
	 */
	public static void showToastResId(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLongToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
