/*
 * Lets the user tick several blacklist entries and remove them in one request. It starts from the
 * list passed in by BlackListOpenListener under "black_list", and shares selectedPositions with
 * the adapter, so ticks made by BlackListRemoveItemClickListener can be reflected in the rows.
 * Paging reuses the same get_blacks message as BlackListActivity but with getBlacksAction, so its
 * replies go to BlackListRemoveReceiver rather than BlackListReceiver. removeBlacks stores its
 * request so onDestroy can cancel it.
 */
package com.taldatec.yueta.options;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.taldatec.widget.PullToRefreshListView;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.adapter.BlackListAdapter;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UserProfile;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.service.ResponseTask;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

public class BlackListRemoveActivity extends BaseActivity {
	private ImageButton completeButton;
	private ResponseTask request;
	PullToRefreshListView listView;
	BlackListAdapter adapter;
	UserProfile currentItem;
	/**
	 * Profiles ticked by the user, added and removed by BlackListRemoveItemClickListener in step
	 * with selectedPositions.
	 */
	ArrayList selectedBlacks;
	/**
	 * Row positions of ticked entries, shared with the adapter; positions are list rows, one
	 * higher than indexes into blackList.
	 */
	ArrayList selectedPositions = new ArrayList();
	ArrayList blackList;

	boolean isRefresh;
	private BlackListRemoveReceiver receiver;
	String removeBlacksAction = "com.taldatec.yueta.options.BlackListRemove.removeBlacks";
	String getBlacksAction = "com.taldatec.yueta.options.BlackList.getRemoveBlack";

	private void initListeners() {
		listView.setOnItemClickListener(new BlackListRemoveItemClickListener(
				this));
		completeButton.setOnClickListener(new BlackListRemoveClickListener(this));
	}

	/**
	 * Sends a single "del_blacks" message whose f_uid field holds the whole list of uids passed
	 * in, rather than one string.
	 */
	public void removeBlacks(int myUid, ArrayList blackUids) {
		MsgValues pRoot = new MsgValues();
		pRoot.putString("a", "del_blacks");
		pRoot.putString("c", "relation");

		MsgValues pmsg = new MsgValues();
		pmsg.putString("uid", String.valueOf(myUid));
		pmsg.put("f_uid", blackUids);
		pRoot.putMap("p", pmsg);
		request = new BlackListRemoveCallback(this,
				BlackListRemoveActivity.this, pRoot);
		request.send();
	}

	public void loadBlacks(int uid, boolean fromStart) {
		Util.logError("", "*******");
		isRefresh = fromStart;

		// Same offset rule as in BlackListActivity: 0 on refresh, otherwise the number of entries
		// already held.
		int pageIndex = isRefresh ? 0 : blackList.size();
		MsgValues pRoot = new MsgValues();
		pRoot.putString("a", "get_blacks");
		pRoot.putString("c", "relation");

		MsgValues pmsg = new MsgValues();
		pmsg.putString("uid", String.valueOf(uid));
		pmsg.putInteger("page_index", pageIndex);
		pmsg.putInteger("page_size", 10);
		pRoot.putMap("p", pmsg);

		// getBlacksAction differs from BlackListActivity's action, so a reply here does not
		// trigger the other screen's receiver.
		MessageQueueService.registerMessageHandler(this, true, pRoot, getBlacksAction);
		MessageQueueService.sendMessage(this, pRoot);
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_black_list);

		// Requires the "black_list" extra; BlackListOpenListener always supplies it.
		blackList = (ArrayList) getIntent().getExtras().getSerializable(
				"black_list");
		selectedBlacks = new ArrayList();
		listView = (PullToRefreshListView) findViewById(R.id.black_list);
		listView.setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.title_icon))
				.setImageResource(R.drawable.icon_close);

		completeButton = (ImageButton) findViewById(R.id.complete_button);
		completeButton.setVisibility(View.VISIBLE);
		findViewById(R.id.no_black).setVisibility(View.GONE);
		// Passing selectedPositions gives the adapter the same list the click listener edits.
		adapter = new BlackListAdapter(BlackListRemoveActivity.this, blackList,
				true, selectedPositions);
		for (int i = 0; i < blackList.size(); i++) {
			Util.logError("",
					"======" + ((UserProfile) blackList.get(i)).uid);
		}

		receiver = new BlackListRemoveReceiver(this);
		// Only getBlacksAction is registered; the receiver is unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(getBlacksAction));
		listView.setOnRefreshListener(new BlackListRemoveRefreshListener(this));
		listView.setOnLoadListener(new BlackListRemoveLoadListener(this));
		listView.setAdapter(adapter);
		initListeners();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// no request exists when nothing was removed
		if (request != null) {
			request.cancel();
		}
		super.onDestroy();
	}

}
