/*
 * Shows the people who responded to a wish. onCreate reads a serialized CommentListHolder from the
 * INTENT_RESPONSE_LIST extra and attaches an empty WishResponsePeopleAdapter to the list view. It
 * then starts a ResponsePeopleTask with the first-load type, passing this activity as both of the
 * task's first two arguments.
 */
package com.taldatec.yueta.wishing;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.adapter.WishResponsePeopleAdapter;
import com.taldatec.yueta.util.Util;

public class WishResponsePeopleActivity extends BaseActivity implements View.OnClickListener{
	Activity activity;
    final String logTag = "WishResponsePeopleActivity";
	ListView listView;
	String peopleListAction = "com.taldatec.yueta.wishnearby.WishResponsePeopleActivity.getpeoplelist";
	/**
	 * Load types passed to ResponsePeopleTask; onCreate uses only typeFirst.
	 */
	final int typeFirst = 1;// 第一次进来加载数据
	final int typeSecond = 2;
	final int typeThird = 3;
	final int pageSize = 10;
	public static String INTENT_RESPONSE_LIST = "INTENT_RESPONSE_LIST";
	WishResponsePeopleAdapter adapter;
	CommentListHolder wishSummary;
	private ResponsePeopleTask peopleListTask;

	/**
	 * A missing extra leaves wishSummary null and only logs an error; onCreate still goes on to
	 * build the list and start loading.
	 */
	public void loadWishFromIntent() {
		wishSummary = (CommentListHolder)this.getIntent().getSerializableExtra(INTENT_RESPONSE_LIST);
		if(wishSummary != null){
        	Util.logInfo(logTag, "mWishId:" + wishSummary.total);
        }else {
        	Util.logError(logTag,  "ERR INTENT_RESPONSE_LIST NULL!");
        }
	}

	/**
	 * Each call replaces peopleListTask, so the activity keeps a reference only to the latest
	 * request.
	 */
	public void loadPeopleList(int type) {
		peopleListTask = new ResponsePeopleTask(this, this, type);
		peopleListTask.send();
		Util.logError(logTag, "send msg for get wishnearby.");
	}
	public void initIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(peopleListAction);
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_response_people_activity);
		activity = this;
		listView = (ListView) findViewById(R.id.listView1);
		loadWishFromIntent();
		adapter = new WishResponsePeopleAdapter(this);
		listView.setAdapter(adapter);
		initIntentFilter();
		loadPeopleList(typeFirst);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
