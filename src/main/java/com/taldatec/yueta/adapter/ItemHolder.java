/*
 * Holds the row views and the Comment bound to a SystemMessageAdapter row; HeadClickListener reads
 * it from a view's tag to find the comment's uid.
 */
package com.taldatec.yueta.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.yueta.model.Comment;
import com.taldatec.yueta.widget.IconWidget;

public class ItemHolder {
final SystemMessageAdapter owner;
	public ItemHolder(SystemMessageAdapter owner) {
		this.owner = owner;
	}

	TextView nickView;
	IconWidget headImage;
	TextView sexView;
	TextView timeView;
	TextView valueView;
	Comment item;
	RelativeLayout layout;
}
