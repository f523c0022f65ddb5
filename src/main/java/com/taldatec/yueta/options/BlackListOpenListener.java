/*
 * Opens BlackListRemoveActivity when the remove button is tapped, passing the current blacklist as
 * a serializable extra.
 */
package com.taldatec.yueta.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class BlackListOpenListener implements View.OnClickListener {
	final BlackListActivity activity;

	BlackListOpenListener(BlackListActivity blackListActivity) {
		activity = blackListActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity,
				BlackListRemoveActivity.class);
		Bundle bundle = new Bundle();
		// Key "black_list" must match the key BlackListRemoveActivity reads in onCreate.
		bundle.putSerializable("black_list", activity.blackList);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 1000);

	}

}
