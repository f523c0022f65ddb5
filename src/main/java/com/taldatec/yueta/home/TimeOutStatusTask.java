/*
 * Timeout task for sending a wish. It looks up the send record by its sequence number and, if the
 * record's status is not 0, sets it to 1 and broadcasts a send-wish refresh.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

/**
 * 超时检查任务，检查送信状态
 **/
class TimeOutStatusTask extends DelayedTask {
	
	final HomeActivity activity;

	TimeOutStatusTask(HomeActivity activity) {
		super();
		this.activity = activity;
	}

	protected void handleTimeOut(Long seq) {

		Util.logError("", "TimeOutTask onPostExecute:" + seq);

		// A null sequence number skips the lookup but still reaches the base onPostExecute.
		if (seq != null) {
			YuetaDatabaseHelper dbHelper = YuetaDatabaseHelper
					.getInstance(YuetaApp.getInstance());
			WishSummary wishSend = dbHelper.getWishSendByNumber(seq);
			if (wishSend != null) {
				if (wishSend.sendStatus != 0) {
					Util.logError("", "TimeOutTask send_status:" + wishSend.sendStatus);

					dbHelper.updateWishSendStatus(seq, 1);
					// The broadcast carries a null list.
					YuetaApp.getInstance().sendSendWishWriteBroadcast((ArrayList) null);
				}

			}
		}

		super.onPostExecute(seq);
	}

	@Override
	protected void onPostExecute(Object seq) {
		handleTimeOut((Long) seq);
	}

}
