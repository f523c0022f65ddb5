/*
 * Timeout task for loading more data. It resets the load-more state and warns about the network.
 */
package com.taldatec.yueta.home;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

/**
 * 检查加载更多结果
 **/
class MoreDataErrorTask extends DelayedTask {

	final HomeActivity activity;

	MoreDataErrorTask(HomeActivity activity) {
		super();
		this.activity = activity;
	}

	protected void handleMoreDataError(Long seq) {
		// With a sequence number, it clears the loading flag, empties the footer text and tags the
		// footer "moredata" so it can trigger another load.
		if (seq != null) {
			activity.isLoadingMore = false;
			activity.loadMoreText.setText("");
			activity.loadMoreText.setTag("moredata");
		}

		// The network toast is shown even when the sequence number is null.
		Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();

		super.onPostExecute(seq);
	}

	@Override
	protected void onPostExecute(Object seq) {
		handleMoreDataError((Long) seq);
	}

}
