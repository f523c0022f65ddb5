/*
 * Shows nearby wishes in a pull-to-refresh list inside the nearby pager. onCreate registers the
 * receiver, fills the static adapter from the database cache on the calling thread, attaches it
 * and sends the initial request; the refresh and load-more listeners send later ones. requestList
 * keeps a single request task, and onDestroy cancels it and unregisters the receiver. The static
 * adapter and panels are shared with PeopleNearbyActivity and the pager, which drive playback
 * through pauseLoading and resumeLoading.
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

import com.taldatec.widget.PullToRefreshListView;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.abnormals.NetworkAbnormalDetailActivity;
import com.taldatec.yueta.adapter.WishAdapter;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.dialog.DialogHelper;
import com.taldatec.yueta.dialog.FilterCallback;
import com.taldatec.yueta.util.Util;

public class WishNearbyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate before the adapter is built from it; the pager calls this tab's playback
	 * methods through it when it is not null.
	 */
	public static WishNearbyActivity instance = null;

	final String TAG = "WishNearbyActivity";

	/**
	 * Request modes passed to WishNearbyRequest; onCreate sends modeInitial.
	 */
	final int modeInitial = 1;
	final int modeRefresh = 2;
	final int modeLoadMore = 3;
	final int modeRetry = 4;

	int requestType = modeInitial;

	final int maxRetries = 6;
	volatile long lastUpdateTime = 0;
	volatile String lastMessage = "";

	RelativeLayout loadingLayout;
	PullToRefreshListView listView;

	RelativeLayout wishLayout;
	ImageView seeAllButton;

	/**
	 * Static so PeopleNearbyActivity and the pager can toggle these panels and read the item
	 * count; they null-check them first.
	 */
	static RelativeLayout mNoNetworkWithCache;
	static LinearLayout mNoNetworkNoCache;
	static WishAdapter adapter;

	YuetaDatabaseHelper dataManager;
	BroadcastReceiver receiver;
	WishNearbyRequest task;

	/**
	 * A null or already cancelled task is left alone, so a repeated call does nothing.
	 */
	public static void cancelTask(WishNearbyRequest task) {
		if (task != null && !task.isCancelled()) {
			task.cancel();
		}
	}

	/**
	 * Runs from onDestroy before super.onDestroy; the receiver field holds the instance registered
	 * in onCreate.
	 */
	private void releaseResources() {
		Util.logError(TAG, "onDestroyPublic");
		cancelTask(task);
		unregisterReceiver(receiver);
	}

	/**
	 * Registers six actions, among them the wish sex-status action sent by
	 * PeopleNearbyActivity.sendRefreshBroadcast; the receiver is kept so releaseResources
	 * unregisters the same instance.
	 */
	public void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.taldatec.yueta.sendwish.action.toui");
		filter.addAction("com.taldatec.yueta.changesex.status.wishnearby");
		filter.addAction("com.taldatec.yueta.wishnearby.refresh");
		filter.addAction("com.taldatec.yueta.sendwish.action.write.todb");
		filter.addAction("com.taldatec.yueta.wishdetail.response_changed");
		filter.addAction("com.taldatec.yueta.wishdetail.comment_changed");
		receiver = new WishNearbyReceiver(this);
		this.registerReceiver(receiver, filter);
	}

	/**
	 * Cancels the pending request before creating the next one in the given mode, so the field
	 * holds at most one live task.
	 */
	public void requestList(int mode) {
		cancelTask(task);
		task = new WishNearbyRequest(this, this, mode);
		task.send();
		Util.logError(TAG, "send msg for get wishnearby.");
	}

  	/**
  	 * Only a RESULT_OK result with data is inspected: when the isdeleted extra is true, the wish
  	 * id is read with a default of 0 and removed from the adapter. For example, isdeleted true and
  	 * wishid 42 removes item 42, while a missing wishid gives 0 and removes nothing. The result
  	 * always goes on to super.onActivityResult.
  	 */
  	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Util.logError(TAG, "onActivityResult resultCode:" + resultCode);
		if(resultCode == RESULT_OK && data != null) {
			boolean isDeleted = data.getBooleanExtra("com.taldatec.yueta.wishdetail.isdeleted", false);
			Util.logError(TAG, "onActivityResult isDeleted:" + isDeleted);
			if(isDeleted) {
				int wish_id = data.getIntExtra("com.taldatec.yueta.wishdetail.wishid", 0);
				Util.logError(TAG, "onActivityResult wish_id:" + wish_id);
				if(wish_id != 0 && adapter != null)
					adapter.removeItem(wish_id);
			}
		}
	  	super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Same mapping as the people tab: 1 picks the male icons, 2 the female ones and 3 the neutral
	 * ones, with up choosing the up variant. Other values keep the neutral down icon whatever up
	 * is.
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
	 * Clears the adapter's stopped flag; the pager calls it from onResume, after onCreate has set
	 * the static adapter.
	 */
	public void resumeLoading() {
		Util.logError(TAG, "onResumePublic");
		WishNearbyActivity.adapter.stopped = false;
	}

	/**
	 * Stops the player before setting stopped and resetting progress; the pager calls this from
	 * onPause.
	 */
	public void pauseLoading() {
		WishNearbyActivity.adapter.playerManager.stop();

		WishNearbyActivity.adapter.stopped = true;
		WishNearbyActivity.adapter.playerManager.resetProgress();
		Util.logError(TAG, "onPausePublic clearStatus ");
	}

	/**
	 * Sends the people sex-status action, which PeopleNearbyActivity's receiver is registered for.
	 */
	public void sendStatusBroadcast() {
		sendBroadcast(new Intent(
				"com.taldatec.yueta.changesex.status.peoplenearby"));
	}

	/**
	 * Offline, each tab shows its no-cache panel only when its adapter exists and holds zero
	 * items, else its with-cache panel, and false is returned. Online, all four panels are hidden
	 * and true is returned. Only the other tab's panels are null-checked.
	 */
	public boolean refreshNetworkState() {
		if (!Util.isNetworkAvailable(this)) {
			if (adapter != null && adapter.getCount() < 1)
				mNoNetworkNoCache.setVisibility(View.VISIBLE);
			else
				mNoNetworkWithCache.setVisibility(View.VISIBLE);

			if (PeopleNearbyActivity.adapter != null
					&& PeopleNearbyActivity.adapter.getCount() < 1) {
				if (PeopleNearbyActivity.mNoNetworkNoCache != null)
					PeopleNearbyActivity.mNoNetworkNoCache
							.setVisibility(View.VISIBLE);
			} else {
				if (PeopleNearbyActivity.mNoNetworkWithCache != null)
					PeopleNearbyActivity.mNoNetworkWithCache.setVisibility(View.VISIBLE);
			}
			return false;
		} else {
			mNoNetworkNoCache.setVisibility(View.GONE);
			mNoNetworkWithCache.setVisibility(View.GONE);
			if (PeopleNearbyActivity.mNoNetworkWithCache != null)
				PeopleNearbyActivity.mNoNetworkWithCache
						.setVisibility(View.GONE);
			if (PeopleNearbyActivity.mNoNetworkNoCache != null)
				PeopleNearbyActivity.mNoNetworkNoCache.setVisibility(View.GONE);
			return true;
		}
	}

	/**
	 * Built by the field initializers before onCreate runs, and handed to the filter dialog in
	 * onClick.
	 */
	final public FilterCallback listener = new WishNearbyGenderListener(this);

	@Override
	public void onClick(View v) {
		// A tap while the shared filter dialog is showing does nothing; otherwise the dialog opens
		// on YueTaTabHome's context and the icon switches to its up variant. The people button
		// broadcasts the pager's people-tab action.
		switch (v.getId()) {
		case R.id.LayoutWishNearBy:
			if(DialogHelper.filterDialog != null && DialogHelper.filterDialog.isShowing())
				break;
			
			DialogHelper.showFilterDialog((Activity) YueTaTabHome.appContext, listener).show();
			updateFilterIcon(true);
			break;
		case R.id.nearbyPersion:
			Intent intent2 = new Intent(WishNearbyPagerActivity.setPeopleTabAction);
			sendBroadcast(intent2);
			break;
		default:
			break;
		}
	}

	public void onClick_TurnOnGPS(View v) {
		startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_nearby_activity1);
		instance = this;
		
		dataManager = YuetaDatabaseHelper.getInstance(this);

		loadingLayout = (RelativeLayout) findViewById(R.id.layoutLoading);
		mNoNetworkWithCache = (RelativeLayout) findViewById(R.id.no_network_with_cache);
		mNoNetworkNoCache = (LinearLayout) findViewById(R.id.no_network_no_cache);
		
		// Found before updateFilterIcon, which sets its image.
		seeAllButton = (ImageView)findViewById(R.id.btnSeeAll);

		wishLayout = (RelativeLayout) findViewById(R.id.LayoutWishNearBy);
		wishLayout.setOnClickListener(this);
		updateFilterIcon(false);
		
		listView = (PullToRefreshListView) findViewById(R.id.listViewNearBy);
		listView.setOnRefreshListener(new WishNearbyRefreshListener(this));
		listView.setOnLoadListener(new WishNearbyLoadMoreListener(this));

		ImageView buttonPeople = (ImageView) findViewById(R.id.nearbyPersion);
		buttonPeople.setOnClickListener(this);
		Util.logInfo("WishNearbyActivity", "setupBroadcast");
		registerActionReceiver();

		// init adapter
		Util.logInfo("WishNearbyActivity", "getWishNearByList");
		// instance was set to this above, so the adapter gets this activity. The cache is read on
		// the calling thread, and the loading panel is hidden only when the cache holds at least
		// one wish.
		adapter = new WishAdapter(WishNearbyActivity.instance);
		adapter.setItems(dataManager.getWishNearbyList());

		if (adapter.getCount() > 0)
			loadingLayout.setVisibility(View.GONE);
		
		listView.setAdapter(adapter);

		requestList(modeInitial);
	}

	@Override
	protected void onDestroy() {
		Util.logError(TAG, "onDestroy");
		releaseResources();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Util.logError(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Util.logError(TAG, "onResume");
		super.onResume();
	}

	/**
	 * Returns false, so this tab never consumes a key event itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Both panel handlers open the same detail screen; the View parameter fits Android's signature
	 * for layout onClick handlers.
	 */
	public void onNetworkNoCache(View v) {
		startActivity(new Intent(this, NetworkAbnormalDetailActivity.class));
	}

	public void onNetworkWithCache(View v) {
		startActivity(new Intent(this, NetworkAbnormalDetailActivity.class));
	}
}
