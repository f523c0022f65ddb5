/*
 * Holds the avatar, nickname text and check box of one BlackListAdapter row, with a reference back
 * to that adapter.
 */
package com.taldatec.yueta.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

import com.taldatec.yueta.widget.IconWidget;

public class ItemViewHolder {
	final BlackListAdapter adapter;

	public ItemViewHolder(BlackListAdapter blackListAdapter) {
		this.adapter = blackListAdapter;
	}

	IconWidget headImage;
	TextView nickView;
	CheckBox checkBox;
}
