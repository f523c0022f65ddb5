package com.taldatec.yueta.util;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.KeyValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time texts: each style splits a time into a day part (key) and a time part (value).
 */
public enum TimeFormat {
	/** chat header: 昨天 12:30 */
	CHAT,
	/** journey list: day and clock in two views */
	HOMEPAGE,
	/** last seen: 5分钟前 */
	LEAVE,
	/** message lists: clock today, day before that */
	MESSAGE;

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public KeyValue format(long now, long time) {
		KeyValue kv = new KeyValue();
		int days = daysBetween(now, time);
		String clock = new SimpleDateFormat("HH:mm").format(new Date(time));
		switch (this) {
		case LEAVE:
			kv.value = relative(now, time);
			break;
		case MESSAGE:
			if (days == 0) {
				kv.value = clock;
			} else {
				kv.key = day(now, time, days);
			}
			break;
		default:
			kv.key = days == 0 && this == CHAT ? "" : day(now, time, days);
			kv.value = clock;
			break;
		}
		return kv;
	}

	/** seconds since 1970 → 刚刚 / 5分钟前 / 3小时前 / 2天前 */
	public static String formatRelative(int seconds) {
		return relative(now(), seconds * 1000L);
	}

	/** seconds since 1970 → 12:30 / 昨天 12:30 / 3月5日 12:30 */
	public static String formatTime(int seconds) {
		KeyValue kv = CHAT.format(now(), seconds * 1000L);
		return (kv.key + " " + kv.value).trim();
	}

	/** seconds since 1970 → 12:30 / 昨天 / 3月5日 */
	public static String format(int seconds) {
		KeyValue kv = MESSAGE.format(now(), seconds * 1000L);
		return (kv.key + " " + kv.value).trim();
	}

	private static long now() {
		YuetaApp app = YuetaApp.getInstance();
		return System.currentTimeMillis() + (app != null ? app.getTimeOffset() : 0);
	}

	private static String relative(long now, long time) {
		long diff = now - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	private static String day(long now, long time, int days) {
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(now);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time);
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
			return new SimpleDateFormat("M月d日").format(new Date(time));
		}
		return new SimpleDateFormat("yyyy年M月d日").format(new Date(time));
	}

	/** calendar days from time to now (0 = same day) */
	private static int daysBetween(long now, long time) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(now);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time);
		int days = 0;
		while (c2.get(Calendar.YEAR) < c1.get(Calendar.YEAR)
				|| (c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR) && c2.get(Calendar.DAY_OF_YEAR) < c1.get(Calendar.DAY_OF_YEAR))) {
			c2.add(Calendar.DAY_OF_YEAR, 1);
			days++;
			if (days > 2) {
				break;
			}
		}
		return days;
	}
}
