/*
 * Shows the people who visited a user's profile in a pull-to-refresh list. Pulling to refresh asks
 * for the first page and scrolling asks for more, both through loadVisitors. loadVisitors queues a
 * relation.get_visits message with the user id, a location and paging values, and starts a
 * VisitsLoadTask for the reply. VisitsReceiver is registered for that same action name to receive
 * the reply.
 */
package com.taldatec.yueta.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.baidu.mapapi.GeoPoint;
import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.widget.LoadListener;
import com.taldatec.widget.PullToRefreshListView;
import com.taldatec.widget.RefreshListener;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.KeyValue;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.DistanceFormatter;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;
import java.util.List;

public class VisitorsActivity extends BaseActivity implements LoadListener, RefreshListener {

	Bitmap background;
	BitmapImageHandler listener = new VisitorImageListener(this);
	List visitors;
	/**
	 * The adapter and image listener are built with this activity when the activity is
	 * constructed, before onCreate runs.
	 */
	BaseAdapter adapter = new VisitorListAdapter(this);
	private BroadcastReceiver receiver;
	PullToRefreshListView listView;

	DelayedTask task;

	private int userId;

	/**
	 * Starts the screen for the given user id; onCreate finishes the screen when the id is 0 or
	 * less.
	 */
	public static void start(Context context, int uid) {
		Intent intent = new Intent();
		intent.setClass(context, VisitorsActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	String formatDistance(float distance) {
		return DistanceFormatter.format(distance);
	}

	String formatTime(long time) {
		// "Now" is the device clock plus the app's time offset. Trimming the joined key and value
		// drops the space when either part is empty.
		KeyValue keyValue = TimeFormat.MESSAGE.format(System.currentTimeMillis() + YuetaApp.getInstance().getTimeOffset(), time);
		return (keyValue.key + " " + keyValue.value).trim();
	}

	@Override
	public void onLoadMore() {
		// The offset passed is the number of rows already shown, so after one page of 20 the next
		// request gets page_index 20.
		loadVisitors(adapter.getCount());
	}

	public void loadVisitors(int pageIndex) {
        MsgValues msg = new MsgValues();
		msg.putString("a", "get_visits");
        msg.putString("c", "relation");
        MsgValues params = new MsgValues();
        params.putInteger("uid", userId);
        GeoPoint location = YuetaApp.getInstance().getMapClient().getGeoPoint();
        // Without a location fix, fixed coordinates are used; both branches turn E6 integers into
        // degrees by dividing by 1,000,000.
        if (location == null) {
        	params.putDouble("latitude", 31744359 / 1000000.0);
			params.putDouble("longitude", 104043469 / 1000000.0);
        } else {
	        params.putDouble("latitude", location.getLatitudeE6() / 1000000.0);
			params.putDouble("longitude", location.getLongitudeE6() / 1000000.0);
        }
        
        params.putInteger("page_index", pageIndex);
        params.putInteger("page_size", 20);
        msg.putMap("p", params);
        // The handler key matches the broadcast action registered in registerVisitsReceiver.
        MessageQueueService.registerMessageHandler(this, true, msg, "relation.get_visits");
		MessageQueueService.sendMessage(this, msg);
		// Any earlier load task is cancelled, so only one VisitsLoadTask waits at a time.
		if (task != null) {
			task.cancel(true);
		}
		task = new VisitsLoadTask(this);
		// The message's n value is read after sendMessage and handed to the task.
		task.execute(msg.getLongValue("n"));
	}

	public void registerVisitsReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("relation.get_visits");
		receiver = new VisitsReceiver(this);
		registerReceiver(receiver, filter);
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yueta_home_visitors);
		userId = getIntent().getIntExtra("uid", 0);
		if (userId <= 0) {
			finish();
		}
		background = Util.getDefaultHeadBitmap(this);
		registerVisitsReceiver();
		this.listView = (PullToRefreshListView) findViewById(R.id.visitor_list);
		this.visitors = new ArrayList();
		this.listView.setAdapter(adapter);
		this.listView.setOnLoadListener(this);
		this.listView.setOnRefreshListener(this);
		this.listView.setOnItemClickListener(new VisitorItemClickListener(this));
		// This starts the list's refresh state as soon as the screen opens.
		this.listView.startRefreshing();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onRefresh() {
		loadVisitors(0);
	}
}
