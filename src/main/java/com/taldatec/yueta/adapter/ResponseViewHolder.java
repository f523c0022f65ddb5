/*
 * Caches the views of one response row, so getView calls findViewById only when it inflates a new
 * row. It also keeps the uid for the profile click.
 */
package com.taldatec.yueta.adapter;

import android.widget.TextView;

import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

public class ResponseViewHolder {
	final WishResponsePeopleAdapter adapter;

	public ResponseViewHolder(WishResponsePeopleAdapter wishResponsePeopleAdapter) {
		this.adapter = wishResponsePeopleAdapter;
	}

	IconWidget icon;
	TextView name;
	TextView age;
	TextView time;
	TextView distance;
	TextView content;
	String uid;
	YueTaPlayer player;
}
