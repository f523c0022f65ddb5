/*
 * Parses a page of comments off the UI thread and appends it to the wish detail screen.
 * doInBackground turns the "data" list of the first MsgValues parameter into CommentInfo objects.
 * onPostExecute, on the UI thread, passes them to appendComments, removes loadMoreView, adds one
 * row per comment at the end of commentListLayout and updates the count. A page of 20 or more sets
 * hasMoreComments; a shorter page clears it and shows a toast.
 */
package com.taldatec.yueta.wishing;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.taldatec.yueta.R;
import com.taldatec.yueta.dialog.ToastUtil;
import com.taldatec.yueta.model.CommentInfo;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

class DecodeCommentTask extends AsyncTask {

	final WishDetailMyActivity activity;

	DecodeCommentTask(WishDetailMyActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Util.logError("WishDetailMyActivity", "=======decodeCommentDataTask  doInBackground=======");

		// No parameter or no "data" list returns null, which onPostExecute ignores.
		if (params.length >= 1) {
			MsgValues value = (MsgValues) params[0];
			ArrayList<Object> commentList = value.getList("data");
			if (commentList == null) {
				return null;
			}
			int count = commentList.size();
			ArrayList<CommentInfo> list = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				// Each comment is parsed against the wish id.
				CommentInfo comInfo = CommentInfo.parse((MsgValues) commentList.get(i), activity.wishDetail.wishId);
				list.add(comInfo);
			}

			Util.logError("WishDetailMyActivity", " size:" + list.size());
			return list;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			@SuppressWarnings("unchecked")
			ArrayList<CommentInfo> list = (ArrayList<CommentInfo>) result;
			int count = list.size();
			// An empty page changes nothing, not even hasMoreComments or commentState.
			if (count > 0) {

				Util.logError("WishDetailMyActivity", "count:" + count + " mAdapter.getCount:"
						+ activity.wishDetail.comments.size());
				if (count >= 20) {
					activity.hasMoreComments = true;
				} else {
					activity.hasMoreComments = false;
					ToastUtil.showToastResId(activity.activity, R.string.more_empty);
				}

				LinearLayout.LayoutParams mCommentLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				activity.appendComments(list);
				activity.commentListLayout.removeView(activity.loadMoreView); // 移去加载提示

				for (int i = 0; i < count; i++) {
					CommentInfo commentInfo = list.get(i);
					// Positions count back from the current size: with 25 comments after appending
					// a page of 5, the new rows get positions 20 to 24.
					View cmtListItemView = activity.getListItemView(activity.wishDetail.comments.size() - count + i, commentInfo, activity.wishDetail.comments.size());
					activity.commentListLayout.addView(cmtListItemView, mCommentLayoutParams);
				}
				activity.updateCommentCount();
				// commentState becomes 1 only after a non-empty page.
				activity.commentState = 1;
			}
		}
		super.onPostExecute(result);
	}
}
