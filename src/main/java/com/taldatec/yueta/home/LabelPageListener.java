/*
 * Updates the label editor when the user swipes to another page. It records the page index,
 * refreshes that page's grid, sets the type title, and highlights the matching page dot.
 */
package com.taldatec.yueta.home;

import android.widget.GridView;
import android.widget.ImageView;

import com.taldatec.widget.OnScreenChangedListener;
import com.taldatec.yueta.R;

/**
 * 页变更监听实现
 **/
class LabelPageListener implements OnScreenChangedListener {
	
	final UserEdLabelActivity activity;

	LabelPageListener(UserEdLabelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScreenChanged(int screen) {
		activity.currentPage = screen;
		// The grid list is indexed by screen, so there must be one grid per page.
		LabelGridAdapter adapter = (LabelGridAdapter) ((GridView) activity.gridViews
				.get(screen)).getAdapter();
		adapter.notifyDataSetChanged();
		// The title comes from the label_types array at the screen index. That array needs at
		// least as many entries as there are pages.
		activity.typeText.setText(activity.getResources().getStringArray(
				R.array.label_types)[screen]);
		// Loops over every page id so that exactly one dot shows the selected image. For example,
		// with screen 1 only dot 1 is highlighted.
		for (int i = 0; i < UserEdLabelActivity.pageIds.length; i++) {
			ImageView imageView = (ImageView) activity.pageDots.get(i);
			if (i == screen) {
				imageView.setImageResource(R.drawable.tag_point_selected);
			} else {
				imageView.setImageResource(R.drawable.tag_point);
			}
		}
	}

}
