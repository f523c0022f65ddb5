/*
 * Adapts the QQ callback interface so that subclasses override only onJsonResult. The JSONObject
 * callback forwards to it, and the other callbacks and onCancel do nothing.
 */
package com.taldatec.yueta.user;

import org.json.JSONObject;

class QqBaseListener implements com.tencent.tauth.b {
	final UserShowLoginActivity activity;
	QqBaseListener(UserShowLoginActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void a(com.tencent.tauth.d arg0) {
		
	}

	@Override
	public void a(JSONObject arg0) {
		onJsonResult(arg0);
		
	}
	
	protected void onJsonResult(JSONObject value){
	}

	@Override
	public void onCancel() {
	}

}
