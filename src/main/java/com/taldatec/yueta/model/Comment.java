/*
 * Holds one comment as strings in values, parallel to KEYS; getters parse fixed slots, such as 8
 * (sex), 9 (uid) and 11 (record_time), through Util.toInt.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

import java.io.Serializable;

public class Comment implements Serializable {
	public static final String[] KEYS = {
			"_id",
			"comment_uid",
			"head_img",
			"nick",
			"content",
			"time",
			"wish_id",
			"type",
			"sex",
			"uid",
			"comment_id",
			"record_time",
			"create_time",
	};
    public boolean isRead = false;
    public String values[] = new String[KEYS.length];

	public String getValue(int k) {
		// An index at or past KEYS.length yields an empty string.
		if (KEYS.length > k) {
			return values[k];
		} else {
			return "";
		}
	}
	
	public int getSex() {
		return Util.toInt(values[8]);
	}

	public int getRecordTime() {
		return Util.toInt(values[11]);
	}

	public int getUid() {
		return Util.toInt(values[9]);
	}
}
