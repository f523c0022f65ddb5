/*
 * Handles the server reply to a single blacklist removal started by BlackListActivity. It shows a
 * toast on timeout or error. When the reply code is 1, it confirms with a toast and, if the list
 * has become empty, switches the activity to its empty state.
 */
package com.taldatec.yueta.options;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.ResponseTask;
import com.taldatec.yueta.util.Util;

class BlackListRemoveRequest extends ResponseTask {
	final BlackListActivity activity;

	BlackListRemoveRequest(BlackListActivity activity, Context ctx, MsgValues pRoot) {
		super(ctx, pRoot);
		this.activity = activity;
	}

	@Override
	public void onTimeout() {
		Util.logError("", "timeout");
		Toast.makeText(activity, "网络不给力，请稍后重试",
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onResponse(MsgValues msg) {

		if (msg != null) {
			int code = msg.getIntegerValue("code");
			if (code == 1) {
				Toast.makeText(activity, "解除成功",
						Toast.LENGTH_SHORT).show();
				// The entry was already removed from blackList before the request was sent, so
				// size 0 here means the last entry was just removed.
				if (activity.blackList.size() == 0) {
					activity.listView.setVisibility(View.GONE);
					activity.noBlackView.setVisibility(View.VISIBLE);
					activity.removeButton.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onError(Exception e) {
		e.printStackTrace();
		Toast.makeText(activity, "网络不给力，请稍后重试",
				Toast.LENGTH_SHORT).show();
	}

}
