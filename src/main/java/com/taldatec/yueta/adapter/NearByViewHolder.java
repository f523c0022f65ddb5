/*
 * Caches the views of one WishAdapter row together with the wish it shows.
 */
package com.taldatec.yueta.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

public class NearByViewHolder {
	/**
	 * The click listeners read this wish through the holder stored in the view tag.
	 */
	WishSummary wish;
	RelativeLayout root;
	ImageView headImage;
	IconWidget icon;
	TextView name;
	TextView age;
	TextView time;
	TextView distance;
	TextView content;
	LinearLayout contentLayout;
	LinearLayout footerLayout;
	TextView tagText;
	YueTaPlayer player;
	/**
	 * Row position, passed to showResendDialog when the user taps a wish whose send failed.
	 */
	int index;
}
