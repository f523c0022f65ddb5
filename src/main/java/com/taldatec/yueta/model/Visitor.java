/*
 * Holds one profile visitor, filled by fillFrom from a message map: each non-null value is turned
 * into a string and matched by key in setField, which ignores unknown keys. UserFull builds its
 * visitors list this way from each visit_user entry.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

import java.io.Serializable;

public class Visitor implements Serializable {
	public int uid;
	public int sex;
	public String nick;
	public String headImgUrl;
	/**
	 * Birth fields stay as the received strings, unlike UserFull, which parses them to ints.
	 */
	public String birthYear;
	public String birthMonth;
	public String birthDay;
	public float distance;
	public int lastTime;

	private void setField(String key, String value) {
		if (key.equals("uid")) {
			uid = Util.toInt(value);
		} else if (key.equals("sex")) {
			sex = Util.toInt(value);
		} else if (key.equals("head_img")) {
			if(value == null || value.length() == 0 || value.lastIndexOf(".") < 0) {
				headImgUrl = value;
			} else {
				// Same _64_64 insertion before the last dot as in UserFull, e.g. v/a.jpg becomes
				// v/a_64_64.jpg.
				headImgUrl = value.substring(0, value.lastIndexOf(".")) + "_64_64" + value.substring(value.lastIndexOf("."));
			}
		} else if (key.equals("birth_year")) {
			birthYear = value;
		} else if (key.equals("birth_month")) {
			birthMonth = value;
		} else if (key.equals("nick")) {
			nick = value;
		} else if (key.equals("birth_day")) {
			birthDay = value;
		} else if (key.equals("last_time")) {
			lastTime = Util.toInt(value);
		} else if (key.equals("distance")) {
			distance = Util.toFloat(value);
		}
	}

	public void fillFrom(MsgValues values) {
		if(values == null) {
			return;
		}
		for (Object obj : values.keys()) {
			String key = obj.toString();
			Object valueObj = values.get(key.toString());
			if(valueObj != null) {
				String value = String.valueOf(valueObj);
				setField(key, value);
			}
		}
	}
}
