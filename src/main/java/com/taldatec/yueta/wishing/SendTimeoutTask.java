/*
 * Delayed check run after a wish is sent, receiving the wish's serial number as its result. If the
 * stored wish exists and its sendStatus is not 0, the status is set to 1 and the send-wish
 * broadcast goes out with a null list. A null serial number or a missing record leaves the
 * database and broadcasts untouched.
 */
package com.taldatec.yueta.wishing;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

class SendTimeoutTask extends DelayedTask {

	final SendWishRunnable owner;

	SendTimeoutTask(SendWishRunnable owner) {
		this.owner = owner;
	}

	protected void handleTimeout(Long serialNumber) {
		Util.logError("", "TimeOutTask onPostExecute:" + serialNumber);
		if (serialNumber != null) {
			YuetaDatabaseHelper helper = YuetaDatabaseHelper.getInstance(YuetaApp.getInstance());
			WishSummary summary = helper.getWishSendByNumber(serialNumber);
			if (summary != null && summary.sendStatus != 0) {
				Util.logError("", "TimeOutTask send_status:" + summary.sendStatus);

				helper.updateWishSendStatus(serialNumber, 1);
				YuetaApp.getInstance().sendSendWishWriteBroadcast((ArrayList) null);
			}
		}
		super.onPostExecute(serialNumber);
	}

	@Override
	protected void onPostExecute(Object result) {
		Long serialNumber = (Long) result;
		handleTimeout(serialNumber);
	}
}
