/*
 * Hosts the wish and people tabs as embedded activities, using their window views as ViewPager
 * pages with wish at index 0 and people at index 1. A receiver handles the two tab-switch actions,
 * which the tabs broadcast, and a refresh action. onPause and onResume reach the tabs through
 * their static instance, adapter and panel fields. They stop or restart playback and show the
 * matching no-network panel.
 */
package com.taldatec.yueta.wishnearby;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.util.CallModeManager;
import com.taldatec.yueta.util.NotificationSettings;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

public class WishNearbyPagerActivity extends BaseActivity {
	final String TAG = "WishNearbyPagerActivity";
	/**
	 * Static so other code can reach the pager; index 0 is the wish page and 1 the people page, in
	 * the order initViewPager adds them.
	 */
	public static ViewPager pager = null;
	public LocalActivityManager mLocalActivityManager = null;
	Context mContext;
	BroadcastReceiver tabReceiver;
	
	public static String setPeopleTabAction = "SET_NEAR_BY_PEOPLE_ACTIVITY";
	public static String setWishTabAction = "SET_NEAR_BY_WISH_ACTIVITY";
	public static String refreshAction = "REFRESH_NEARBY";
	
	CallModeManager networkMonitor;
	
	/**
	 * Starts the child activity under the given id through the local manager, which creates it,
	 * and returns its decor view for use as a page.
	 */
	private View getTabView(String id, Intent intent) {
		Util.logError(TAG, "getView id:" + id);
		return mLocalActivityManager.startActivity(id, intent).getDecorView();
	}
	
	private void initViewPager() {
		pager = (ViewPager) findViewById(R.id.viewpage);
		
		// The add order fixes the page indexes that selectTab and onKeyDown rely on.
		ArrayList pagerViews = new ArrayList();
		pagerViews.add(getTabView("WishNearbyActivity",
				new Intent(mContext, WishNearbyActivity.class)));
		pagerViews.add(getTabView("PeopleNearbyActivity",
				new Intent(mContext, PeopleNearbyActivity.class)));

		WishNearbyPagerAdapter adapter = new WishNearbyPagerAdapter(this, pagerViews);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
	}
	
	public void registerTabReceiver() {
		 IntentFilter filter = new IntentFilter(); 
		 filter.addAction(setPeopleTabAction);
		 filter.addAction(setWishTabAction);
		 filter.addAction(refreshAction);
		 tabReceiver = new WishNearbyPagerReceiver(this);
		 this.registerReceiver(tabReceiver,filter);
	 }
	
	/**
	 * Switches only when the requested page differs from the current one.
	 */
	public void selectTab(int index) {
		if(pager.getCurrentItem() != index)
			pager.setCurrentItem(index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_nearby_pager_activity);
		networkMonitor = CallModeManager.getInstance(this);
		mContext = this;

		// dispatchCreate comes before initViewPager starts the children, so the manager receives
		// the saved state first.
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		initViewPager();
		registerTabReceiver();
	}

	@Override
	protected void onDestroy() {
		Util.logError(TAG, "onDestroy");
		// Destroying the children runs their onDestroy, which cancels their requests and
		// unregisters their receivers, before this activity removes its own receiver.
		mLocalActivityManager.dispatchDestroy(true);
		unregisterReceiver(tabReceiver);
		
		super.onDestroy(); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		// Back on the people page returns to the wish page and consumes the key; on the wish page
		// it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
			switch (pager.getCurrentItem()) {
			case 1:
				pager.setCurrentItem(0);
				return true;
			case 0:
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		Util.logError(TAG, "onPause");
		// Stops playback in both tabs: the wish tab through pauseLoading, and the people tab
		// through resumeLoading, which is the people method that stops its player and sets
		// stopped.
		networkMonitor.setListening(false);
		if(WishNearbyActivity.instance != null)
			WishNearbyActivity.instance.pauseLoading();
		if(PeopleNearbyActivity.instance != null)
			PeopleNearbyActivity.instance.resumeLoading();
		com.googlecode.androidilbc.d.a().j();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Clears the stopped flag in both tabs: the wish tab through resumeLoading and the people
		// tab through stopLoading.
		if(WishNearbyActivity.instance != null)
			WishNearbyActivity.instance.resumeLoading();
		if(PeopleNearbyActivity.instance != null)
			PeopleNearbyActivity.instance.stopLoading();

		// Listening is turned on only when the speaker setting is off.
		if (NotificationSettings.isSpeakerOn(mContext))
			networkMonitor.setListening(false);
		else
			networkMonitor.setListening(true);
		
		// Same panel choice as the tabs' refreshNetworkState, with every panel null-checked.
		// Offline, a tab whose adapter exists with zero items shows its no-cache panel, and any
		// other tab, including one with a null adapter, shows its with-cache panel. Online, all
		// four panels are hidden.
		if (!Util.isNetworkAvailable(this)) {
			Util.logError("22", "CheckNetworkState:false");
			if (WishNearbyActivity.adapter != null
					&& WishNearbyActivity.adapter.getCount() < 1) {
				if (WishNearbyActivity.mNoNetworkNoCache != null)
					WishNearbyActivity.mNoNetworkNoCache.setVisibility(View.VISIBLE);
			} else {
				if (WishNearbyActivity.mNoNetworkWithCache != null)
					WishNearbyActivity.mNoNetworkWithCache.setVisibility(View.VISIBLE);
			}

			if (PeopleNearbyActivity.adapter != null
					&& PeopleNearbyActivity.adapter.getCount() < 1) {
				if (PeopleNearbyActivity.mNoNetworkNoCache != null)
					PeopleNearbyActivity.mNoNetworkNoCache
							.setVisibility(View.VISIBLE);
			} else {
				if (PeopleNearbyActivity.mNoNetworkWithCache != null)
					PeopleNearbyActivity.mNoNetworkWithCache
							.setVisibility(View.VISIBLE);
			}
		} else {
			if (WishNearbyActivity.mNoNetworkWithCache != null)
				WishNearbyActivity.mNoNetworkWithCache.setVisibility(View.GONE);
			if (WishNearbyActivity.mNoNetworkNoCache != null)
				WishNearbyActivity.mNoNetworkNoCache.setVisibility(View.GONE);
			if (PeopleNearbyActivity.mNoNetworkWithCache != null)
				PeopleNearbyActivity.mNoNetworkWithCache
						.setVisibility(View.GONE);
			if (PeopleNearbyActivity.mNoNetworkNoCache != null)
				PeopleNearbyActivity.mNoNetworkNoCache.setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	
}
