/*
 * Shows nearby users in a pull-to-refresh list inside the nearby pager. onCreate binds the views,
 * creates the shared static adapter and starts the loader runnable on a new thread. The init task
 * then fills the adapter from the database cache and calls requestList, and the refresh and
 * load-more listeners call requestList again with their own mode. Only one request task is kept,
 * since each new request cancels the previous one, and onDestroy cancels it and unregisters the
 * receiver. WishNearbyActivity and the pager also read and write the static adapter and no-network
 * panels.
 */
package com.taldatec.yueta.wishnearby;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldatec.widget.PullToRefreshListView;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.abnormals.NetworkAbnormalDetailActivity;
import com.taldatec.yueta.adapter.PeopleNearByAdapter;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.dialog.DialogHelper;
import com.taldatec.yueta.dialog.FilterCallback;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UserProfile2;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

public class PeopleNearbyActivity extends BaseActivity implements View.OnClickListener {
	final String TAG = "PeopleNearbyActivity";
	String getListAction = "com.taldatec.yueta.wishnearby.PeopleNearbyActivity.getlist";
	/**
	 * Request modes handed to the request task: the init task sends modeInitial, the refresh
	 * listener sends modeRefresh and the load-more listener sends modeLoadMore.
	 */
	final int modeInitial = 1;
	final int modeRefresh = 2;
	final int modeLoadMore = 3;
	final int modeRetry = 4;
	int requestType = modeInitial;
	final int maxRetries = 6;
	
	/**
	 * Set in onCreate; the pager reaches this tab's playback methods through it and skips them
	 * while it is null.
	 */
	public static PeopleNearbyActivity instance = null;

	RelativeLayout loadingLayout;
	/**
	 * Static so that the wish tab and the pager can toggle this tab's no-network panels; both
	 * check them for null first.
	 */
	static RelativeLayout mNoNetworkWithCache;
	static LinearLayout mNoNetworkNoCache;

	
	volatile long lastUpdateTime = 0;
	volatile String lastMessage = "";

	PullToRefreshListView listView;
	ImageView seeAllButton;
	RelativeLayout filterLayout;

	/**
	 * Shared with the init task, the wish tab and the pager; whether it holds zero items decides
	 * which no-network panel is shown.
	 */
	static PeopleNearByAdapter adapter;
	YuetaDatabaseHelper dataManager;
	BroadcastReceiver receiver;
	PeopleNearbyRequestTask task;
	
	/**
	 * Turns each map in the response's data list into a UserProfile2, keeping their order. A
	 * missing data list gives null, while an empty data list gives an empty list, so callers must
	 * tell the two apart.
	 */
	ArrayList parseList(MsgValues response, boolean singleMode) {
		ArrayList profileList = response.getList("data");
		ArrayList list = new ArrayList();
		if (profileList != null) {
			int size = profileList.size();
			for (int i = 0; i < size; i++) {
				UserProfile2 profile = UserProfile2
						.parse((MsgValues) profileList.get(i));
				list.add(profile);
			}
		} else {
			Util.logError(TAG, "onReceiveMessage count:" + 0);
			list = null;
		}
		return list;
	}

	void cancelTask(PeopleNearbyRequestTask task) {
		if (task != null && !task.isCancelled()) {
			task.cancel();
		}
	}

	/**
	 * Always logs the exception; the toast appears only when no response arrived at all.
	 */
	void onSendError(MsgValues response, Exception msg) {
		Util.logError(TAG, "onSendMessageError " + msg.toString());

		if (response == null) {
			Toast.makeText(this, "Send message failed: " + msg,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Called from onDestroy before super.onDestroy: a request still running is cancelled, and the
	 * receiver registered in onCreate is removed.
	 */
	private void releaseResources() {
		Util.logError(TAG, "onDestroyPublic");
		cancelTask(task);
		unregisterReceiver(receiver);
	}

	/**
	 * Clears the adapter's stopped flag and is called from the pager's onResume. It needs onCreate
	 * to have set the static adapter, which is used here without a null check.
	 */
	public void stopLoading() {
		PeopleNearbyActivity.adapter.stopped = false;
	}

	/**
	 * A pending request is cancelled before the next one replaces the field.
	 */
	public void requestList(int mode) {
		cancelTask(task);
		task = new PeopleNearbyRequestTask(this, this, mode);
		task.send();
		Util.logError(TAG, "send msg for get PeopleNearByList.");
	}

	/**
	 * Picks the filter icon from the app's sex filter: 1 gives the male icons, 2 the female ones
	 * and 3 the neutral ones, and up selects the up variant. Any other value keeps
	 * icon_filter_adown whatever up is, so sexFilter 0 with up true still shows the down icon.
	 */
	public void updateFilterIcon(boolean up) {
		YuetaApp app = YuetaApp.getInstance();
		int id = R.drawable.icon_filter_adown;
		int sexFilter = app.getSexFilter();
		switch(sexFilter) {
		case 2:
			id = up?R.drawable.icon_filter_female_up:R.drawable.icon_filter_female_adown;
			break;
		case 1:
			id = up?R.drawable.icon_filter_male_up:R.drawable.icon_filter_male_adown;
			break;
		case 3:
			id = up?R.drawable.icon_filter_up:R.drawable.icon_filter_adown;
			break;
		default:
			break;
		}
		seeAllButton.setImageResource(id);
	}

	/**
	 * Sets the adapter's stopped flag, stops its playback manager and resets its progress; the
	 * pager calls this from onPause.
	 */
	public void resumeLoading() {
		PeopleNearbyActivity.adapter.stopped = true;
		PeopleNearbyActivity.adapter.playbackManager.stop();
		PeopleNearbyActivity.adapter.playbackManager.resetProgress();
	}

	 /**
	  * Includes the people sex-status action that WishNearbyActivity.sendStatusBroadcast sends.
	  * The receiver is kept in a field so releaseResources unregisters the same instance.
	  */
	 public void registerActionReceiver() {
		 IntentFilter filter = new IntentFilter(); 
		 filter.addAction(getListAction);
		 filter.addAction("com.taldatec.yueta.changesex.status.peoplenearby");
		 filter.addAction("KEY_PEOPLENERABY_REFRESH");
		 receiver = new PeopleNearbyReceiver(this);
		 this.registerReceiver(receiver,filter);
	 }
	 /**
	  * Sends the wish sex-status action, which WishNearbyActivity registers its receiver for.
	  */
	 public void sendRefreshBroadcast() {
		Intent intent = new Intent("com.taldatec.yueta.changesex.status.wishnearby");
		sendBroadcast(intent);
	}
	
	/**
	 * Offline, each tab shows its no-cache panel when its adapter exists and is empty, and its
	 * with-cache panel otherwise, including when the adapter is null; the result is false. Online,
	 * all four panels are hidden and the result is true. This tab's own panels are used unchecked,
	 * so this must run after onCreate.
	 */
	public boolean refreshNetworkState() {
		if (!Util.isNetworkAvailable(this)) {
			if (adapter != null && adapter.getCount() < 1)
				mNoNetworkNoCache.setVisibility(View.VISIBLE);
			else
				mNoNetworkWithCache.setVisibility(View.VISIBLE);

			if (WishNearbyActivity.adapter != null
					&& WishNearbyActivity.adapter.getCount() < 1) {
				if (WishNearbyActivity.mNoNetworkNoCache != null)
					WishNearbyActivity.mNoNetworkNoCache.setVisibility(View.VISIBLE);
			} else {
				if (WishNearbyActivity.mNoNetworkWithCache != null)
					WishNearbyActivity.mNoNetworkWithCache.setVisibility(View.VISIBLE);
			}
			return false;
		} else {
			mNoNetworkNoCache.setVisibility(View.GONE);
			mNoNetworkWithCache.setVisibility(View.GONE);
			if (WishNearbyActivity.mNoNetworkWithCache != null)
				WishNearbyActivity.mNoNetworkWithCache.setVisibility(View.GONE);
			if (WishNearbyActivity.mNoNetworkNoCache != null)
				WishNearbyActivity.mNoNetworkNoCache.setVisibility(View.GONE);
			return true;
		}
	}
	
	/**
	 * Built by the field initializers, so it exists before onCreate; onClick hands it to the
	 * filter dialog.
	 */
	final public FilterCallback listener = new PeopleNearbyGenderListener(this);
	
	@Override
	public void onClick(View v) {
		// A tap on the filter area while the shared filter dialog is showing does nothing, so only
		// one dialog opens. Otherwise the icon flips to its up variant and the dialog opens on
		// YueTaTabHome's context cast to Activity. The wish button broadcasts the pager's wish-tab
		// action.
		switch (v.getId()) {
		case R.id.RelativeLayout01:
			if(DialogHelper.filterDialog != null && DialogHelper.filterDialog.isShowing())
				break;
			
			updateFilterIcon(true);
			DialogHelper.showFilterDialog((Activity) YueTaTabHome.appContext, listener).show();
			break;
		case R.id.nearbyWish:
			Intent intent = new Intent(WishNearbyPagerActivity.setWishTabAction);
			sendBroadcast(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the system location settings through the settings action string.
	 */
	public void onClick_TurnOnGPS(View v) {
		startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_nearby_activity1);
		instance = this;
		dataManager = YuetaDatabaseHelper.getInstance(this);

		loadingLayout = (RelativeLayout) findViewById(R.id.layoutLoading);
		mNoNetworkWithCache = (RelativeLayout) findViewById(R.id.no_network_with_cache);
		mNoNetworkNoCache = (LinearLayout) findViewById(R.id.no_network_no_cache);
		listView = (PullToRefreshListView) findViewById(R.id.listViewNearBy);
		listView.setOnRefreshListener(new PeopleNearbyRefreshListener(this));
		listView.setOnLoadListener(new PeopleNearbyLoadMoreListener(this));
		// Created here but attached to listView only by the init task, after that task fills it
		// from the cache.
		adapter = new PeopleNearByAdapter(this);

		ImageView button = (ImageView) findViewById(R.id.nearbyWish);
		button.setOnClickListener(this);
		// Found before updateFilterIcon below, which sets its image.
		seeAllButton = (ImageView)findViewById(R.id.btnSeeAll);
		filterLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		filterLayout.setOnClickListener(this);
		updateFilterIcon(false);
		registerActionReceiver();
		
		// open an thread, and load data from cache.
		new Thread(loader).start();
	}

	@Override
	protected void onDestroy() {
		Util.logError(TAG, "onDestroy");

		releaseResources();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns false, so this embedded tab never consumes a key event itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Both panel handlers open the same detail screen; the View parameter matches the signature
	 * Android requires for handlers named in a layout's onClick attribute.
	 */
	public void onNetworkNoCache(View v) {
		startActivity(new Intent(this, NetworkAbnormalDetailActivity.class));
	}

	public void onNetworkWithCache(View v) {
		startActivity(new Intent(this, NetworkAbnormalDetailActivity.class));
	}
	
	/**
	 * Built when the activity object is constructed, so it exists by the time onCreate starts the
	 * thread.
	 */
	Runnable loader = new PeopleNearbyLoader(this);
	
}
