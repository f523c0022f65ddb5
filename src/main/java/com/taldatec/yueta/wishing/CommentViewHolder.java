/*
 * Keeps one comment row's widgets (icon, name, time, content, distance, layouts and audio player)
 * together with the row's position and the owning activity.
 */
package com.taldatec.yueta.wishing;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

// 评论视图Holder
public class CommentViewHolder {
	IconWidget icon;
	TextView nameText;
	TextView timeText;
	TextView contentText;
	RelativeLayout layoutAll;
	RelativeLayout layoutLeft;
	YueTaPlayer player;
	TextView distanceText;
	int position;
	final WishDetailMyActivity activity;

	public CommentViewHolder(WishDetailMyActivity activity) {
		this.activity = activity;
	}
}
