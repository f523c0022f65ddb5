/*
 * Shows the logged-in user's blacklist in a pull-to-refresh list and lets entries be removed one
 * at a time or passed to BlackListRemoveActivity for bulk removal. loadBlacks sends a paged
 * request through MessageQueueService tagged with blackListAction; BlackListReceiver catches the
 * matching broadcast and calls showBlackList. The refresh and load-more listeners both call
 * loadBlacks, with fromStart true or false. Because showBlackList reads the isRefresh flag that
 * loadBlacks set, a refresh reply replaces the list while a load-more reply appends. Single
 * removals go through BlackListRemoveRequest, which reads blackList and the views to switch to the
 * empty state.
 */
package com.taldatec.yueta.options;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taldatec.widget.PullToRefreshListView;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.adapter.BlackListAdapter;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UserProfile;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.service.ResponseTask;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

public class BlackListActivity extends BaseActivity {
	private ResponseTask request;

	TextView noBlackView;
	PullToRefreshListView listView;
	ImageButton removeButton;

	private BlackListAdapter adapter;
	/**
	 * Same instance is handed to the adapter, so edits here followed by notifyDataSetChanged are
	 * what the list shows; the receiver, request and open listener read it directly.
	 */
	ArrayList blackList;

	private boolean isRefresh;
	private BroadcastReceiver receiver;
	/**
	 * Used both as the broadcast filter action and as the handler action in loadBlacks, so the two
	 * must stay equal for replies to reach BlackListReceiver.
	 */
	String blackListAction = "com.taldatec.yueta.options.BlackList.getBlack";

	private UserProfile selectedItem;

	/**
	 * Parses each entry under "data" into a UserProfile and appends those not already present
	 * according to contains; when "data" is null nothing changes, not even the load-complete
	 * state.
	 */
	final void showBlackList(MsgValues pmsg) {
		ArrayList data = pmsg.getList("data");
		if (isRefresh) {
			blackList.clear();
		}
		if (data != null) {
			int len = data.size();
			for (int i = 0; i < len; ++i) {
				UserProfile ml = UserProfile.parse((MsgValues) data.get(i));
				if (!blackList.contains(ml))
					blackList.add(ml);
				Util.logError("", "-----data" + ml.uid);
			}
			for (int i = 0; i < blackList.size(); i++) {
				Util.logError("", "-----blist"
						+ ((UserProfile) blackList.get(i)).uid);
			}

			Util.logError("", "istrueorfalse" + blackList.size() % 10);
			// True only when the size is a multiple of the page size 10 that loadBlacks requests:
			// 20 entries gives true, 23 gives false, and an empty list also gives true.
			listView.onLoadComplete((blackList.size() % 10 == 0) ? true : false);
			adapter.notifyDataSetChanged();
		}
	}

	private void initListViewListeners() {
		listView.setOnRefreshListener(new BlackListRefreshListener(this));
		listView.setOnLoadListener(new BlackListLoadListener(this));
		listView.setAdapter(adapter);
	}

	public void bindRemoveButton() {
		removeButton.setOnClickListener(new BlackListOpenListener(this));
	}

	/**
	 * Builds a "del_black" message for one pair of uids; the request is kept in a field so
	 * onDestroy can cancel it.
	 */
	public void removeBlack(int myUid, int blackUid) {
		MsgValues pRoot = new MsgValues();
		pRoot.putString("a", "del_black");
		pRoot.putString("c", "relation");

		MsgValues pmsg = new MsgValues();
		pmsg.putString("uid", String.valueOf(myUid));
		pmsg.putString("f_uid", String.valueOf(blackUid));
		pRoot.putMap("p", pmsg);
		request = new BlackListRemoveRequest(this, BlackListActivity.this, pRoot);
		request.send();
	}

	/**
	 * isRefresh is stored here and read later by showBlackList when the reply arrives, so it
	 * reflects the most recent call.
	 */
	public void loadBlacks(int uid, boolean fromStart) {
		Util.logError("", "*******");
		isRefresh = fromStart;

		// page_index carries an item offset rather than a page number: 0 on refresh, or 20 after
		// two full pages.
		int pageIndex = isRefresh ? 0 : blackList.size();
		MsgValues pRoot = new MsgValues();
		pRoot.putString("a", "get_blacks");
		pRoot.putString("c", "relation");

		MsgValues pmsg = new MsgValues();
		pmsg.putString("uid", String.valueOf(uid));
		pmsg.putInteger("page_index", pageIndex);
		pmsg.putInteger("page_size", 10);
		pRoot.putMap("p", pmsg);

		// The handler is registered before sending so the reply is mapped to blackListAction and
		// rebroadcast to BlackListReceiver.
		MessageQueueService.registerMessageHandler(this, true, pRoot, blackListAction);
		MessageQueueService.sendMessage(this, pRoot);
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The row position is shifted down by one before indexing blackList, so row 1 maps to
		// index 0.
		selectedItem = (UserProfile) blackList.get(menuInfo.position - 1);
		if (item.getItemId() == 1) {
			removeBlack(YuetaApp.getInstance().getLoginUid(),
					selectedItem.uid);
			// The entry is dropped locally before the server answers, so BlackListRemoveRequest
			// sees the shortened list when deciding whether to show the empty state.
			blackList.remove(selectedItem);
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterReceiver in onDestroy.
		registerBlackListReceiver();
		setContentView(R.layout.option_black_list);
		blackList = new ArrayList();
		adapter = new BlackListAdapter(BlackListActivity.this, blackList,false);
		removeButton = (ImageButton) findViewById(R.id.remove_button);
		noBlackView = (TextView) findViewById(R.id.no_black);
		listView = (PullToRefreshListView) findViewById(R.id.black_list);
		bindRemoveButton();
		initListViewListeners();

		registerForContextMenu(listView);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle("解除黑名单");
		// Item id 1 is the id onContextItemSelected checks before removing.
		menu.add(0, 1, 0, "确认解除黑名单");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (request != null) {
			request.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, including from BlackListRemoveActivity, so the list
		// is always reloaded from offset 0.
		listView.startRefreshing();
		blackList.clear();
		loadBlacks(YuetaApp.getInstance().getLoginUid(), true);
		super.onResume();
	}

	private void registerBlackListReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(blackListAction);
		receiver = new BlackListReceiver(this);
		registerReceiver(receiver, filter);
	}

}
