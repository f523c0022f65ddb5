/*
 * Builds a vertical stack of an optional header loading view, the subclass's view and an optional
 * footer loading view, chosen by mode. init runs from every constructor, and it calls
 * createRefreshableView before the subclass constructor body has run. The loading views are hidden
 * by negative padding of one measured height, and setRefreshingInternal scrolls by that height to
 * bring the current mode's view into sight.
 */
package com.taldatec.yueta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.taldatec.yueta.R;

/**
 * Vertical layout holding the view made by createRefreshableView between a pull-down header
 * (mode 1), a pull-up footer (mode 2) or both (mode 3). The loading views are scrolled out of
 * sight until a refresh shows them.
 */
public abstract class PullToRefreshBase extends LinearLayout {
	protected View refreshableView;
	/**
	 * 1 means header only, 2 footer only, 3 both; the int constructor is the only place that
	 * changes it.
	 */
	private int mode = 1;
	/**
	 * Selects which loading view a refresh uses: the footer in mode 2, otherwise the header.
	 */
	private int currentMode;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	/**
	 * Holds the measured header height, or the footer's height in mode 2; it sets both paddings
	 * and the refresh scroll distance.
	 */
	private int headerHeight;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		currentMode = mode == 2 ? 2 : 1;
		String releaseLabel = context.getString(R.string.release_update);
		String refreshingLabel = context.getString(R.string.loading);
		if (mode == 1 || mode == 3) {
			headerLayout = new LoadingLayout(context, 1, releaseLabel,
					context.getString(R.string.pull_down_update), refreshingLabel);
			addView(headerLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Measuring with UNSPECIFIED specs gives the natural height before any layout pass, so
			// the padding can be set right away.
			headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerHeight = headerLayout.getMeasuredHeight();
		}
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the refreshable view take all the space the loading views
		// leave.
		addView(refreshableView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
		if (mode == 2 || mode == 3) {
			footerLayout = new LoadingLayout(context, 2, releaseLabel,
					context.getString(R.string.pull_up_update), refreshingLabel);
			addView(footerLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Mode 2 has no header, so the footer's height is measured instead.
			if (headerHeight == 0) {
				footerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				headerHeight = footerLayout.getMeasuredHeight();
			}
		}
		// Negative padding keeps the loading views out of sight.
		setPadding(0, headerLayout != null ? -headerHeight : 0, 0, footerLayout != null ? -headerHeight : 0);
	}

	protected abstract View createRefreshableView(Context context, AttributeSet attrs);

	public final int getMode() {
		return mode;
	}

	protected final int getCurrentMode() {
		return currentMode;
	}

	protected final LoadingLayout getHeaderLayout() {
		return headerLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return footerLayout;
	}

	protected final int getHeaderHeight() {
		return headerHeight;
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	protected final void resetScroll(int y) {
		scrollTo(0, y);
	}

	/**
	 * Shows the loading view of the current mode as refreshing, scrolled into sight when doScroll.
	 */
	protected void setRefreshingInternal(boolean doScroll) {
		LoadingLayout layout = currentMode == 2 ? footerLayout : headerLayout;
		if (layout != null) {
			layout.startRefreshing();
		}
		if (doScroll) {
			// A negative scroll reveals the header above and a positive one reveals the footer
			// below; with a height of 60 this scrolls to -60 or to 60.
			resetScroll(currentMode == 2 ? headerHeight : -headerHeight);
		}
	}

	public void setPullLabel(String pullLabel) {
		if (headerLayout != null) {
			headerLayout.setPullLabel(pullLabel);
		}
		if (footerLayout != null) {
			footerLayout.setPullLabel(pullLabel);
		}
	}

	public void setRefreshingLabel(String refreshingLabel) {
		if (headerLayout != null) {
			headerLayout.setRefreshingLabel(refreshingLabel);
		}
		if (footerLayout != null) {
			footerLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	public void setReleaseLabel(String releaseLabel) {
	}

	public final void setDisableScrollingWhileRefreshing(boolean disable) {
	}
}
