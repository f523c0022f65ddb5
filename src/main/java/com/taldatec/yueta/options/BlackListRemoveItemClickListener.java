/*
 * Toggles the tick on a tapped row in BlackListRemoveActivity and keeps selectedBlacks and
 * selectedPositions in step with the checkbox.
 */
package com.taldatec.yueta.options;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.taldatec.yueta.R;

class BlackListRemoveItemClickListener implements AdapterView.OnItemClickListener {
	final BlackListRemoveActivity activity;

	BlackListRemoveItemClickListener(BlackListRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		if (((CheckBox) view.findViewById(R.id.is_checked)).isChecked()) {
			((CheckBox) view.findViewById(R.id.is_checked)).setChecked(false);
			// position - 1 converts the list row to an index into blackList, as in
			// BlackListActivity.
			activity.selectedBlacks.remove(activity.blackList
					.get(position - 1));
			// Wrapping in Integer selects ArrayList.remove(Object), removing the stored position
			// value; a bare int would call remove(int) and delete by index instead.
			activity.selectedPositions.remove(new Integer(position));

		} else {
			((CheckBox) view.findViewById(R.id.is_checked)).setChecked(true);
			activity.selectedBlacks.add(activity.blackList
					.get(position - 1));
			activity.selectedPositions.add(position);
		}
	}

}
