/*
 * Reacts to a gender choice on the profile screen by giving the chosen button a white icon and the
 * other a gray one, recording the choice as a tag on the group, and warning in a dialog that
 * gender cannot change after registration.
 */
package com.taldatec.yueta.user;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldatec.yueta.R;

class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {

	final UserInfoFillActivity activity;

	GenderCheckListener(UserInfoFillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than radioMale takes the female branch.
		int id = group.getCheckedRadioButtonId();
		RadioButton rb = ((RadioButton) activity.findViewById(id));
		if (id == R.id.radioMale) {
			// setCompoundDrawables draws with each drawable's own bounds, so every icon first gets
			// bounds of its minimum size or it would not appear.
			activity.maleWhiteIcon.setBounds(0, 0,
					activity.maleWhiteIcon.getMinimumWidth(),
					activity.maleWhiteIcon.getMinimumHeight());
			rb.setCompoundDrawables(activity.maleWhiteIcon, null, null, null);
			activity.femaleGrayIcon.setBounds(0, 0,
					activity.femaleGrayIcon.getMinimumWidth(),
					activity.femaleGrayIcon.getMinimumHeight());
			((RadioButton) activity.findViewById(R.id.radioFemale))
					.setCompoundDrawables(activity.femaleGrayIcon, null, null,
							null);
			// The group's tag, checked_man or checked_woman, is where the choice is kept for later
			// reading.
			group.setTag("checked_man");
		} else {
			activity.femaleWhiteIcon.setBounds(0, 0,
					activity.femaleWhiteIcon.getMinimumWidth(),
					activity.femaleWhiteIcon.getMinimumHeight());
			rb.setCompoundDrawables(activity.femaleWhiteIcon, null, null, null);
			activity.maleGrayIcon.setBounds(0, 0,
					activity.maleGrayIcon.getMinimumWidth(),
					activity.maleGrayIcon.getMinimumHeight());
			((RadioButton) activity.findViewById(R.id.radioMale))
					.setCompoundDrawables(activity.maleGrayIcon, null, null,
							null);
			group.setTag("checked_woman");
		}

		// 打开对话框
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage("注册成功后性别将无法再修改")
				.setPositiveButton("确定",
				// 监听确定按钮
						new GenderDialogOkListener(this)).create();
		// The warning dialog appears on every change, not only the first.
		dialog.show();
	}
}
