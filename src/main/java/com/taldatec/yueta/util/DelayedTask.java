/*
 * Background task that takes a Long value and an optional View from its arguments, sleeps 40
 * seconds and returns the value.
 */
package com.taldatec.yueta.util;

import android.os.AsyncTask;
import android.view.View;

public class DelayedTask extends AsyncTask<Object, Object, Object> {

	protected View view;
	private long value = 0;

	protected Long runDelayed(Object... aobj) {
		// Argument 0 must be a Long and argument 1 a View; an interrupt just ends the sleep early.
		if (aobj != null && aobj.length == 2){
			view = (View) aobj[1];
			value = (Long) aobj[0];
		}
		else if (aobj != null && aobj.length == 1) {
			 value = (Long) aobj[0];
		}
		try {
			Thread.sleep(40 * 1000);
		} catch (InterruptedException e) {
		}
		return value;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return runDelayed(params);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
