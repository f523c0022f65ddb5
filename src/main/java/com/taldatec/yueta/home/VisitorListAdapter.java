/*
 * Draws the visitor list straight from the activity's visitors list. Each row shows the avatar,
 * nickname, age with star sign, distance and last-visit time. An avatar comes from the bitmap
 * cache when present. Otherwise the placeholder background is shown and a 64x64 download is
 * queued, with the activity's listener bound to the icon so the loaded bitmap lands in that view.
 */
package com.taldatec.yueta.home;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.R;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.Visitor;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.widget.IconWidget;

class VisitorListAdapter extends BaseAdapter {

	final VisitorsActivity activity;

	VisitorListAdapter(VisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.visitors.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.visitors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Visitor visitor = (Visitor) getItem(position);
		// Rows are reused when convertView is given, so every field below is set again for each
		// position to avoid showing an earlier visitor's data.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.visitor_list_item, null);
		}
		IconWidget icon = (IconWidget) convertView.findViewById(R.id.icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView distance = (TextView) convertView.findViewById(R.id.distance);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView townText = (TextView) convertView.findViewById(R.id.textViewAge);
		icon.setSex(visitor.sex);
		String cosText = Utils.getConstellation(Util.toInt(visitor.birthMonth), Util.toInt(visitor.birthDay));
		// The month is passed zero-based here; for example, birth month 3 goes in as 2.
		// getConstellation takes the month as stored.
		String ageInterval = Utils.getAgeText(Util.toInt(visitor.birthYear), Util.toInt(visitor.birthMonth) - 1, Util.toInt(visitor.birthDay));
		String textToShow = ageInterval+"岁 "+cosText;
		townText.setText(textToShow);
		// 设置用户头像
		Bitmap bmIcon = BitmapCache.getBitmap(visitor.headImgUrl);
		// The placeholder is set first, so a reused row does not keep the previous visitor's
		// avatar while a download runs.
		icon.setImageBitmap(activity.background);
		if (bmIcon != null) {
			icon.setImageBitmap(bmIcon);
		} else {
			activity.listener.bindView(visitor.headImgUrl, icon);
			ImageRequest request = new ImageRequest(64, 64, visitor.headImgUrl, true);
			ViewDownloadTask task = new ViewDownloadTask(visitor.headImgUrl, request, activity.listener);
			DownloadManager.getInstance().enqueue(activity, task);
		}
		name.setText(visitor.nick);
		distance.setText(activity.formatDistance(visitor.distance));
		// Multiplying by the long 1000l makes the product a long, so the millisecond value cannot
		// overflow int.
		time.setText(activity.formatTime(visitor.lastTime * 1000l));
		convertView.setTag(position);
		return convertView;
	}
}
