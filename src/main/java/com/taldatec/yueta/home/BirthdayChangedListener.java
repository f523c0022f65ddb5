/*
 * Reacts to birthday picker changes on the user edit screen. It clamps the chosen date into the
 * allowed range and stores it in the user page with a 1-based month. It then refreshes the
 * birthday, constellation and age views from that stored date.
 */
package com.taldatec.yueta.home;

import android.widget.DatePicker;

import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;

import java.util.Calendar;
import java.util.Date;

class BirthdayChangedListener implements DatePicker.OnDateChangedListener {
	
	final UserEdActivity activity;

	BirthdayChangedListener(UserEdActivity activity) {
		this.activity = activity;
	}

	/**
	 * 生日日期更改监听接口方法实现
	 **/
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		int currentYear = year;
		int currentMonth = monthOfYear;
		int currentDay = dayOfMonth;
		// A date of today or later is replaced by today's date. Calling init again re-attaches
		// this listener, so the picker and the stored values stay in step.
		if (activity.isTodayOrLater(view)) {
			Calendar c = Calendar.getInstance();
			currentYear = c.get(Calendar.YEAR);
			currentMonth = c.get(Calendar.MONTH);
			currentDay = c.get(Calendar.DAY_OF_MONTH);
			view.init(currentYear, currentMonth, currentDay, this);
		}
		
		// A date the activity rejects as too early is replaced by 1 January 1913. The month is 0
		// because Calendar months are zero-based.
		if (activity.isTooEarlyDate(view)) {
			currentYear = 1913;
			currentMonth = 0;
			currentDay = 1;
			view.init(currentYear, currentMonth, currentDay, this);
		}
		
		Util.logError("", "onDateChanged .year:" + currentYear + " " + currentMonth + " " + currentDay);

		activity.userPage.birthYear = currentYear;
		// The picker month is zero-based but the user page keeps a 1-based month, so a picker
		// month of 0 (January) is stored as 1.
		activity.userPage.birthMonth = currentMonth + 1;
		activity.userPage.birthDay = currentDay;
		
		// One is subtracted again because Calendar.set expects a zero-based month.
		activity.calendar.set(activity.userPage.birthYear, activity.userPage.birthMonth - 1, activity.userPage.birthDay);
		Date date = new Date(activity.calendar.getTimeInMillis());
		activity.birthView.setText(activity.dateFormat.format(date));
		activity.signView.setText(Utils.getConstellation(
				activity.userPage.birthMonth, activity.userPage.birthDay));
		// The age text is computed from the zero-based picker month, while the constellation is
		// computed from the 1-based stored month.
		activity.ageView.setText(String.format("%1$s岁",
				Utils.getAgeText(activity.userPage.birthYear, currentMonth,
						activity.userPage.birthDay)));
	}

}
