/*
 * Builds and sends a user update message that saves the profile intro, either as text from the
 * edit field (type 1) or as a recorded voice clip attached as an upload file. It also copies the
 * new intro onto the activity's user page, registers the activity's handler for the reply, sends
 * the message through the message queue service, and starts an IntroSaveTask with the message
 * number, which reports failure if its result is non-null.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.upload.FileCategory;
import com.taldatec.yueta.upload.OssUploader;
import com.taldatec.yueta.util.BitmapCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

class IntroUploader implements Runnable {

	final UserSynopsisActivity activity;
	final int introType;

	IntroUploader(UserSynopsisActivity activity, int introType) {
		this.activity = activity;
		this.introType = introType;
	}

	@Override
	public void run() {
		activity.userPage.introType = introType;
		MsgValues msg = new MsgValues();
		msg.putString("a", "update");
		msg.putString("c", "user");

		MsgValues param = new MsgValues();
		param.putInteger("uid", activity.userPage.uid);
		param.putInteger("intro_t", introType);
		// Any type other than 1 is handled as voice.
		if (introType == 1) {
			param.putString("intro_c", activity.contentEdit.getText().toString());
			activity.userPage.introContent = activity.contentEdit.getText().toString();
		} else {
			// The recording must be written to its file first, because both the upload request and
			// the cache stream read that path.
			activity.voiceWidget.saveToFile();
			UploadFile uf = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid(),
					activity.voiceWidget.recordPath, FileCategory.Intro);
			msg.addFile(uf);
			try {
				// Caches the local recording bytes under the upload URL. A missing file only
				// prints the stack trace, and the update is still sent.
				BitmapCache.saveStream(uf.getUrl(), new FileInputStream(activity.voiceWidget.recordPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			activity.userPage.introContent = uf.getUrl();
			activity.userPage.recordTime = activity.voiceWidget.recordTime;
			param.putString("intro_c", uf.getUrl());
			param.putInteger("record_time", activity.voiceWidget.recordTime);
		}
		msg.putMap("p", param);

		// The handler is registered before sending, so it is in place even if the reply comes back
		// at once.
		MessageQueueService.registerMessageHandler(activity, true, msg, activity.action);
		MessageQueueService.sendMessage(activity, msg);
		activity.saveTask = new IntroSaveTask(this);
		activity.saveTask.execute(msg.getLongValue("n"));
	}
}
