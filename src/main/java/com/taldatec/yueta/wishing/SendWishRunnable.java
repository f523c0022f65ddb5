/*
 * Sends a wish composed in WishingActivity. For a non-text wish, the recording is saved and its
 * bytes cached under the upload item's URL. A handler is then registered and
 * activity.requestParams is queued through MessageQueueService. Next, each share target whose
 * bound flag is set receives the share content. Last, SendTimeoutTask starts on the thread pool
 * with the wish's serial number.
 */
package com.taldatec.yueta.wishing;

import android.os.AsyncTask;

import com.baidu.mapapi.GeoPoint;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.ShareSender;
import com.taldatec.yueta.util.TencentShareHelper;
import com.taldatec.yueta.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

class SendWishRunnable implements Runnable {

	final WishingActivity activity;
	final int index;
	final UploadFile message;

	SendWishRunnable(WishingActivity activity, int index, UploadFile message) {
		this.activity = activity;
		this.index = index;
		this.message = message;
	}

	@Override
	public void run() {
		// 非文本心愿：结束录音并缓存录音文件
		if (index != 1) {
			activity.voiceWidget.saveToFile();
			try {
				BitmapCache.saveStream(activity.contentUploadItem.getUrl(),
						new FileInputStream(activity.voiceWidget.recordPath));
			} catch (FileNotFoundException e) {
				// A missing recording file is only printed; the wish is still sent.
				e.printStackTrace();
			}
		}

		// The handler is registered before the message is sent, so a reply tagged with this action
		// can find it.
		MessageQueueService.registerMessageHandler(activity, true, activity.requestParams, "com.taldatec.yueta.sendwish.action.todata");
		MessageQueueService.sendMessage(activity, activity.requestParams);
		TencentShareHelper helper = new TencentShareHelper(
				YuetaApp.getInstance().getTencentAuth());
		if (activity.tencentBound) {
			helper.publishPicture(activity.shareContent, WishingActivity.compressBitmap(activity.background), null);
		}
		if (activity.qzoneBound) {
			helper.shareToQzone(activity, activity.shareContent, message.getUrl(), null);
		}
		if (activity.sinaBound) {
			ShareSender sender = new ShareSender(activity, new SendWishCallback(this));
			GeoPoint geoPoint = YuetaApp.getInstance().getMapClient().getGeoPoint();
			String latitude = "";
			String longitude = "";
			// Without a location fix both coordinates stay empty strings. Otherwise microdegrees
			// are divided by 1E6, so 39915000 becomes "39.915".
			if (geoPoint != null) {
				latitude = String.valueOf(geoPoint.getLatitudeE6() / 1E6);
				longitude = String.valueOf(geoPoint.getLongitudeE6() / 1E6);
			}
			Util.logError("", "=========----------" + activity.imagePath);
			sender.share(activity.shareContent, activity.imagePath, latitude, longitude);
		}
		SendTimeoutTask task = new SendTimeoutTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.wishData.serialNumber);
	}
}
