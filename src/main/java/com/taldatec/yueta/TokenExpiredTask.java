/*
 * MessageHandler registered in YuetaApp.onCreate on the token_wrong topic of the system queue. On
 * each message it shows a non-cancelable alert when the app is in the foreground, or records a
 * pending forced logout otherwise; in both cases it then removes stored login info.
 */
package com.taldatec.yueta;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageHandler;
import com.taldatec.yueta.util.UserInfoKeeper;

class TokenExpiredTask extends MessageHandler {
	final YuetaApp app;
	
	TokenExpiredTask(YuetaApp app, Context context, String topic,
			String queue) {
		super(context, topic, queue);
		this.app = app;
	}
	
	@Override
	public void onMessage(MsgValues msg) {
		// 提示用户登录已失效
		if (app.isAppForeground()) {
			app.setNeedForceLogout(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(app);
			builder.setMessage("\u60a8\u7684\u767b\u5f55\u5df2\u5931\u6548");
	        builder.setPositiveButton("\u786e\u5b9a", new TokenExpiredClickListener(this));
	        AlertDialog dialog = builder.create();
	        // TYPE_SYSTEM_ALERT lets a dialog built on the Application context show, since that
	        // context has no activity window to attach to.
	        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        dialog.setCancelable(false);
	        dialog.show();
		}else{
			app.setNeedForceLogout(true);
		}
		
		UserInfoKeeper.removeLoginInfo(app);
	}
}
