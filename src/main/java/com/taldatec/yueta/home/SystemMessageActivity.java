/*
 * Shows stored system messages in a list: onCreate gets the shared database helper, reads one page
 * of messages into a SystemMessageAdapter and attaches it to the ListView. The on-screen back
 * button and the hardware back key both finish with RESULT_OK.
 */
package com.taldatec.yueta.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.adapter.SystemMessageAdapter;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;

public class SystemMessageActivity extends BaseActivity {
	final String tag = "PeopleNearbyActivity";
	String actionName = "com.taldatec.yueta.wishnearby.PeopleNearbyActivity.getlist";

	YuetaDatabaseHelper service;

	ListView listView;
	SystemMessageAdapter adapter;

	final int pageSize = 20;

	public void onBack(View v) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_activity);
		service = YuetaDatabaseHelper.getInstance(this);
		listView = (ListView) this.findViewById(R.id.listView1);
		adapter = new SystemMessageAdapter(this);
		// Messages are assigned before setAdapter so the first layout already has them; the query
		// is called with 0 and pageSize, that is 20.
		adapter.messages = service.getSystemMessages(0, pageSize);
		listView.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
}
