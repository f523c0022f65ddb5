/*
 * Records the blank-space view's top offset in the window on the activity, then resizes the view
 * to fill from there to the window's bottom.
 */
package com.taldatec.yueta.home;

import android.widget.RelativeLayout;

import com.taldatec.yueta.util.Util;

//根据背景图层在窗口中的位置，设置其高度以填满屏幕剩余部分
class BgImageLayoutUpdater implements Runnable {

	final HomeActivity activity;

	BgImageLayoutUpdater(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int[] xy = new int[2];
		activity.blankSpace.getLocationInWindow(xy);
		activity.bgImageTop = xy[1];
		Util.logError("", "bgImage location :" + xy[0] + " :" + xy[1]);
			
		// For example, a window height of 1280 and a top of 400 give a full-width layout 880
		// pixels tall.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, activity.windowRect.height() - activity.bgImageTop);
		activity.blankSpace.setLayoutParams(lp);
		activity.blankSpace.invalidate();
	}
}
