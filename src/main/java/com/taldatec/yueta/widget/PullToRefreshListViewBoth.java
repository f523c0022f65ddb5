/*
 * Builds the ListView that a pull-to-refresh container wraps and gives it its own loading rows: a
 * header for pulling down, a footer for pulling up, or both, chosen from getMode(). When
 * refreshing starts, setRefreshingInternal hides the container's loading view for the current
 * direction, then shows and starts the matching row inside the list, optionally selecting it. The
 * label setters update the container's views and whichever list rows exist together.
 */
package com.taldatec.yueta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taldatec.yueta.R;

/**
 * An extension to {@link PullToRefreshBase} that handles adding a
 * {@link android.widget.ListView} to the layout, with loading views in the
 * list's header and footer.
 */
public class PullToRefreshListViewBoth extends PullToRefreshBase {

	// ===========================================================
	// Fields
	// ===========================================================

	private LoadingLayout headerLayout;
	/**
	 * Each row is null unless the mode created it, so every setter checks it before use.
	 */
	private LoadingLayout footerLayout;

	// ===========================================================
	// Constructors
	// ===========================================================

	public PullToRefreshListViewBoth(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListViewBoth(Context context, int mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListViewBoth(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = createListView(context, attrs);
		return lv;
	}

	protected final ListView createListView(Context context, AttributeSet attrs) {
		// The mode is read from the base, which received it through the two-argument constructor
		// or its own defaults.
		ListView lv = new InternalListView(this,context, attrs);

		int mode = getMode();
		String pullLabel = context.getString(R.string.pull_down_update);
		String pullUpLabel  = context.getString(R.string.pull_up_update);
		String refreshingLabel = context.getString(R.string.loading);
		String releaseLabel = context.getString(R.string.release_update);

		// Mode 1 or 3 gets a header loading view, mode 2 or 3 a footer one
		if (mode == 1 || mode == 3) {
			// Wrapping the loading row in a FrameLayout lets the row be hidden with GONE while the
			// frame stays registered as the header or footer. Mode 3 runs both blocks.
			FrameLayout frame = new FrameLayout(context);
			headerLayout = new LoadingLayout(context,
					1, releaseLabel, pullLabel, refreshingLabel);
			frame.addView(headerLayout, FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			headerLayout.setVisibility(View.GONE);
			lv.addHeaderView(frame);
		}
		if (mode == 2 || mode == 3) {
			FrameLayout frame = new FrameLayout(context);
			footerLayout = new LoadingLayout(context,
					2, releaseLabel, pullUpLabel, refreshingLabel);
			frame.addView(footerLayout, FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			footerLayout.setVisibility(View.GONE);
			lv.addFooterView(frame);
		}

		// Gives the list the platform's list id, so code that looks it up by android.R.id.list
		// finds it.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	public void setPullLabel(String pullLabel) {
		super.setPullLabel(pullLabel);

		if (null != headerLayout) {
			// Both rows get the same text, so this replaces the pull-up label the footer was built
			// with.
			headerLayout.setPullLabel(pullLabel);
		}
		if (null != footerLayout) {
			footerLayout.setPullLabel(pullLabel);
		}
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		// The base is always given false, so any scroll adjustment during refresh is done only
		// here, under doScroll.
		super.setRefreshingInternal(false);
		final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
		final int selection, scrollToY;
		switch (getCurrentMode()) {
		case 2:
			originalLoadingLayout = getFooterLayout();
			listViewLoadingLayout = footerLayout;
			// ListView.getCount includes header and footer views, so count - 1 is the footer row
			// itself.
			selection = ((ListView) refreshableView).getCount() - 1;
			// The outer scroll is shifted by one header height: down for the header case, up for
			// the footer case. With scrollY 0 and a header height of 60, the header case scrolls
			// to 60 and the footer case to -60.
			scrollToY = getScrollY() - getHeaderHeight();
			break;
		default:
			originalLoadingLayout = getHeaderLayout();
			listViewLoadingLayout = headerLayout;
			selection = 0;
			scrollToY = getScrollY() + getHeaderHeight();
			break;
		}

		if (doScroll) {
			// The offset is applied before the views swap. The original view is then made
			// INVISIBLE, keeping its space, and the list row is shown.
			setHeaderScroll(scrollToY);
		}

		// Hide our original Loading View
		originalLoadingLayout.setVisibility(View.INVISIBLE);

		// Show the ListView Loading View and set it to refresh.
		listViewLoadingLayout.setVisibility(View.VISIBLE);
		// The row is made visible before startRefreshing, so it shows as refreshing.
		listViewLoadingLayout.startRefreshing();

		if (doScroll) {
			// Make sure the ListView is scrolled to show the loading
			// header/footer
			((ListView) refreshableView).setSelection(selection);

			// Runs only after the list has selected the loading row, so the row is in place when
			// resetScroll(0) is called.
			resetScroll(0);
		}
	}

	@Override
	public void setRefreshingLabel(String refreshingLabel) {
		super.setRefreshingLabel(refreshingLabel);
		if (null != headerLayout) {
			headerLayout.setRefreshingLabel(refreshingLabel);
		}
		if (null != footerLayout) {
			footerLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(String releaseLabel) {
		super.setReleaseLabel(releaseLabel);
		if (null != headerLayout) {
			headerLayout.setReleaseLabel(releaseLabel);
		}
		if (null != footerLayout) {
			footerLayout.setReleaseLabel(releaseLabel);
		}
	}

}
