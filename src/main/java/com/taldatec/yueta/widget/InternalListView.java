/*
 * A plain ListView used as the scrolling list of PullToRefreshListViewBoth; it only passes the
 * context and attributes on.
 */
package com.taldatec.yueta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside PullToRefreshListViewBoth.
 */
class InternalListView extends ListView {
	InternalListView(PullToRefreshListViewBoth parent, Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
