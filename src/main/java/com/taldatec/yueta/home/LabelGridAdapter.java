/*
 * Grid adapter that shows label strings for the label editor. Each cell is a TextView. When a
 * selection list is given, each cell's background shows whether that label is selected. Without a
 * selection list, every cell gets a plain background.
 */
package com.taldatec.yueta.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatec.yueta.R;

import java.util.List;

class LabelGridAdapter extends BaseAdapter {
	
	final UserEdLabelActivity activity;
	private List labels;
	/**
	 * Holds Integer flags parallel to labels; a nonzero flag marks the label at the same index as
	 * selected. It stays null when built with the three-argument constructor.
	 */
	private List selected;
	private Context context;

	public LabelGridAdapter(UserEdLabelActivity activity, Context context,
			List labels) {
		this.activity = activity;
		this.context = context;
		this.labels = labels;
	}

	public LabelGridAdapter(UserEdLabelActivity activity, Context context,
			List labels, List selected) {
		this.activity = activity;
		this.context = context;
		this.labels = labels;
		this.selected = selected;
	}

	public List getSelectedFlags() {
		return selected;
	}

	public List getLabels() {
		return labels;
	}

	@Override
	public int getCount() {
		// A null label list gives an empty grid instead of an exception.
		return labels == null ? 0 : labels.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers read the data
		// through getLabels and getSelectedFlags.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is never reused.
		TextView view = (TextView) View.inflate(context,
				R.layout.label_grid_item, null);
		view.setText((CharSequence) labels.get(position));
		if (selected != null) {
			// The selection list must be at least as long as the label list, since it is indexed
			// by the same position.
			int select = (Integer) selected.get(position);
			if (select != 0) {
				view.setBackgroundResource(R.drawable.bg_roundrect_shadowbg_blue);
			} else {
				view.setBackgroundResource(R.drawable.bg_roundrect_shadow_white);
			}
		} else {
			view.setBackgroundResource(R.drawable.bg_small_rect);
		}
		return view;
	}

}
