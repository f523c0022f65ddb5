/*
 * Receives the app-wide broadcasts registered in YuetaApp.onCreate and dispatches on the action
 * string. An authentication result either stores the uid, server clock offset and login data, or,
 * for a ServerException failure, clears stored user info. Wish-send and photo re-upload results
 * update row status through YuetaDatabaseHelper and then rebroadcast through YuetaApp. A
 * forced-logout action is handed to YuetaApp.checkSingleLogin. All state it touches lives in the
 * YuetaApp passed in at construction.
 */
package com.taldatec.yueta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.upload.UploadException;
import com.taldatec.yueta.request.ServerException;
import com.taldatec.yueta.util.ShareHelper;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

class AppBroadcastReceiver extends BroadcastReceiver {
	final YuetaApp app;
	
	AppBroadcastReceiver(YuetaApp app) {
		this.app = app;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("com.taldatec.yueta.action.autheration_result")) {
			
			MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			
			// Success needs a non-null message whose code field equals 1; anything else goes to
			// the error branch.
			if (msg != null
					&& msg.getIntegerValue("code") == 1) {
				app.saveUid(msg.getMap("data").getIntegerValue("uid"));
				// Server time arrives in seconds, is scaled to milliseconds and has the local
				// clock subtracted: server time 1000 s against a local clock of 1,002,500 ms gives
				// an offset of -2500 ms. When the field is missing, the default is local seconds,
				// so the offset is only the truncated fraction of a second, near zero.
				app.timeOffset = msg.getMap("data").getLong("time",
						System.currentTimeMillis() / 1000)
						* 1000 - System.currentTimeMillis();

				UserInfoKeeper.saveLoginInfo(app, msg.getMap("data"));

				Util.logInfo("YuetaApp",
						String.format("Login success as: %s Time offset: %s",
								app.getLoginUid(), app.timeOffset));
			} else {				
				Serializable e = intent
						.getSerializableExtra("com.taldatec.yueta.error");

				// Only a ServerException error clears stored login info and calls
				// ShareHelper.share; any other error leaves the stored login untouched.
				if (!(e instanceof IOException) && e instanceof ServerException) {
					UserInfoKeeper.clearAll(app);
					
					ShareHelper.share(app, "yueta app", "autheration failed", true);
				}
			}
		} else if (intent.getAction().equals("com.taldatec.yueta.sendwish.action.todata")) {
			YuetaDatabaseHelper db = YuetaDatabaseHelper.getInstance(app);
			if (intent != null) {
				MsgValues values = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
				Exception e = (Exception) intent.getSerializableExtra("com.taldatec.yueta.error");

				if (e!=null) {
					if (e instanceof UploadException) {

					} else if (e instanceof ServerException) {

					}
					 
					// On failure the row key n is read from the original request message under the
					// msg key, not from the response.
					long n = ((MsgValues)intent.getSerializableExtra("com.taldatec.yueta.key.msg")).getLong("n",  0);

					Util.logError("" , "sendWriteSendWishToDBBroadcast error n:" + n);

					// Status 1 marks the wish row as failed; the follow-up broadcast carries no
					// list.
					db.updateWishSendStatus(n, 1);
					
					app.sendSendWishWriteBroadcast(null);
					
				} else {
					if (values != null) {
						
						ArrayList sendWishCList;
						// On success row n gets status 0 and the server-assigned wish_id.
						long n = values.getLong("n", 0);
						
						db.updateWishSendStatusAndId(n,
								0, values.getMap("data")
										.getIntegerValue("wish_id"));

						Util.logError("" , "sendWriteSendWishToDBBroadcast c n:" + n);
						
						// Every status-0 row is read before the delete, so the broadcast carries
						// exactly the rows just removed from the table.
						sendWishCList = (ArrayList) db.getWishSendsByStatus(0);

						if(sendWishCList!=null && sendWishCList.size()>0){
							Util.logError("" , "GET WRITE_SEND_WISH_TO_DB sendWishCList.size:" + (sendWishCList == null ? 0 : sendWishCList.size()));
							
							db.deleteWishSendsByStatus(0);
						}
						
						// A null list is sent without the extra; an empty list is still attached.
						app.sendSendWishWriteBroadcast(sendWishCList);
							
					}
					
				}
			}
		}else if (intent.getAction().equals("com.taldatec.yueta.reupload.action.todata")) {
			YuetaDatabaseHelper db=YuetaDatabaseHelper.getInstance(app);
			if(intent!=null){
				MsgValues values=(MsgValues)intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");				
				Exception e = (Exception) intent
						.getSerializableExtra("com.taldatec.yueta.error");
				if (e != null) {
					
					long n = ((MsgValues)intent.getSerializableExtra("com.taldatec.yueta.key.msg")).getLong("n",  0);
					
					// Failure marks photo row n with status 1, while success below stores status 0
					// with the returned url; both paths then broadcast the same n.
					db.updatePhotoStatus(n, 1);
					
					app.sendReuploadWriteBroadcast(n);
				} else if (values != null) {
					
					long n = values.getLong("n", 0);
					
					db.updatePhotoStatusAndUrl(n, 0, 
							values.getMap("data").getText("url"));

					app.sendReuploadWriteBroadcast(n);
				}	
			}
		} else if("com.taldatec.yueta.action.force_user_logout".equals(intent.getAction())) {
			// Shows the single-login alert or sets the deferred-logout flag, then removes stored
			// login info.
			app.checkSingleLogin();
		}
	}			
}
