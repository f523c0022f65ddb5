/*
 * Fetches pages of users who responded to a wish and adds them to WishResponsePeopleActivity's
 * adapter. send builds a request with a set to get_response and c set to wish, under a 30-second
 * timeout. onResponse parses each "data" entry into a UserCard and refreshes the list. When the
 * page size equals the activity's pageSize, it asks the activity to load another page.
 */
package com.taldatec.yueta.wishing;

import android.content.Context;

import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.dialog.ToastUtil;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UserCard;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

class ResponsePeopleTask extends com.taldatec.yueta.service.ResponseTask {
	final WishResponsePeopleActivity activity;
	private int state;

	public ResponsePeopleTask(WishResponsePeopleActivity activity, Context context, int state) {
		super(context);
		this.activity = activity;
		this.state = state;
		setTimeoutMillis(30 * 1000);
	}

	/**
	 * A timeout shows the network failure toast; onError does nothing.
	 */
	@Override
	public void onTimeout() {
		ToastUtil.showToastResId(activity, R.string.network_fail_message);
	}

	@Override
	public void onError(Exception exception) {

	}

	@Override
	public void onResponse(MsgValues pkg) {
		Util.logError("WishResponsePeopleActivity", "onReceive RESPONSE_PEOPLE_GETLIST_ACTION");

		ArrayList<Object> data = pkg.getList("data");
		if (data != null) {
			int size = data.size();
			for (int i = 0; i < size; i++) {
				UserCard user = UserCard.parse((MsgValues) data.get(i));
				activity.adapter.addItem(user);
			}
			activity.adapter.notifyDataSetChanged();
			if (size == activity.pageSize) {
				activity.loadPeopleList(activity.typeThird);
			}
		}
	}

	@Override
	public void send() {
		MsgValues pkg = new MsgValues();
		pkg.putString("a", "get_response");
		pkg.putString("c", "wish");

		MsgValues p = new MsgValues();
		int wishId = activity.wishSummary.total;
		p.putInteger("wish_id", wishId);
		p.putInteger("observer_uid", YuetaApp.getInstance().getLoginUid());

		// 1、2：初始化或刷新，从头加载
		if (state == 1 || state == 2) {
			p.putInteger("offset", 0);
			Util.logError("WishResponsePeopleActivity", "STATE_INIT or REFRESH offset == 0");
		} else {
			// Any other state continues after the rows already shown: with 30 users in the
			// adapter, the request asks for offset 30 with limit 10.
			p.putInteger("offset", activity.adapter.getCount());
			Util.logError("WishResponsePeopleActivity", "state:" + state + " offset == " + activity.adapter.getCount());
		}
		p.putInteger("limit", 10);
		pkg.putMap("p", p);
		setRequest(pkg);

		super.send();
	}

}
