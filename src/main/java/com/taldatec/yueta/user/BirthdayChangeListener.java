/*
 * Clamps the date picked on the profile screen to between 1 January 1913 and today, then shows it
 * as year-month-day with an age and stores it on the activity.
 */
package com.taldatec.yueta.user;

import android.widget.DatePicker;

import java.util.Calendar;

import com.taldatec.yueta.util.Utils;

// 日期选择事件触发
class BirthdayChangeListener implements DatePicker.OnDateChangedListener {

	final UserInfoFillActivity activity;

	BirthdayChangeListener(UserInfoFillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// 如果选择日期在今天之后
		Calendar calendar = Calendar.getInstance();
		// view.init resets the picker to today and re-attaches this listener; the locals are
		// overwritten so the rest uses the clamped date.
		if (activity.isFutureDate(view)) {
			view.init(calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar
					.get(Calendar.DAY_OF_MONTH),
					BirthdayChangeListener.this);

			year = calendar.get(Calendar.YEAR);
			monthOfYear = calendar.get(Calendar.MONTH);
			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

			// 如果选择日期在1913年之前
		}
		if (activity.isTooEarlyDate(view)) {
			view.init(1913, 0, 1, BirthdayChangeListener.this);

			year = 1913;
			monthOfYear = 0;
			dayOfMonth = 1;
		}
		// DatePicker months start at 0, so 5 March 1990 arrives as 2 and shows as 1990-3-5;
		// getAgeText gets the 0-based month back, birthMonth keeps 1-based.
		monthOfYear = monthOfYear + 1;
		StringBuffer sb = new StringBuffer();
		// 显示生日
		sb.append(year).append("-").append(monthOfYear).append("-").append(dayOfMonth);
		activity.headImageUrl = Utils.getConstellation(monthOfYear,
				dayOfMonth);
		// 通过年月日计算年龄
		activity.setBirthInfo(sb.toString(), Utils.getAgeText(year,
				monthOfYear - 1, dayOfMonth), activity.headImageUrl);

		activity.birthYear = year;
		activity.birthMonth = monthOfYear;
		activity.birthDay = dayOfMonth;
	}
}
