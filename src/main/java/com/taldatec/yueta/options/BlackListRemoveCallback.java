/*
 * Receives the server reply to a blacklist removal request sent through ResponseTask, and updates
 * the owning BlackListRemoveActivity. A timeout and an error both show the same retry toast. A
 * reply with code 1 removes activity.currentItem from blackList. The activity then finishes if the
 * list is empty, or invalidates its adapter otherwise.
 */
package com.taldatec.yueta.options;

import android.content.Context;
import android.widget.Toast;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.ResponseTask;
import com.taldatec.yueta.util.Util;

class BlackListRemoveCallback extends ResponseTask {
	final BlackListRemoveActivity activity;

	BlackListRemoveCallback(BlackListRemoveActivity activity, Context context,
			MsgValues request) {
		super(context, request);
		this.activity = activity;
	}

	@Override
	public void onTimeout() {
		Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(MsgValues response) {
		if (response != null) {
			// Only code 1 counts as success. A null reply or any other code changes neither the
			// list nor the screen and shows no toast.
			if (response.getIntegerValue("code") == 1) {
				activity.blackList.remove(activity.currentItem);
				if (activity.blackList.size() == 0) {
					activity.finish();
				} else {
					activity.adapter.notifyDataSetInvalidated();
				}
				Toast.makeText(activity, "解除成功", Toast.LENGTH_SHORT).show();
			}
		}
		// This log line runs for every reply, including a null one.
		Util.logError("", "response");
	}

	@Override
	public void onError(Exception e) {
		e.printStackTrace();
		Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
	}

}
