/*
 * Holds a user card as thirteen strings parallel to KEYS, which parse fills with empty strings for
 * absent keys; parse then caches typed copies (head image URL with the _64_64 suffix, birth
 * fields, time) in public fields, while the getters reparse the string slots on every call.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

import java.io.Serializable;

public class UserCard implements Serializable{
	public static final String[] KEYS = {
		"uid",
		"head_img",
		"sex",
		"intro_t",
		"intro_c",
		"recode_time",
		"time",
		"nick",
		"distance",
		"age",
		"birth_year",
        "birth_month",
        "birth_day",
	};
	
	/**
	 * Length 13 must match KEYS, because parse loops over both with that fixed count.
	 */
	public String[] values = new String[13];

	public String getValue(int k){
		if(KEYS.length > k) {
			return values[k];
		} else {
			return "";
		}
	}
	
	public int getUid(){
		return  Util.toInt(values[0]);
	}
	public String headImgUrl;
    public int birthYear;
    public int birthMonth;
    public int birthDay;
    public int time;

    public int getSex(){
		return  Util.toInt(values[2]);
	}
	
	public int getBirthYear() {
		// Slots 10 to 12 hold birth_year, birth_month and birth_day.
		return Util.toInt(values[10]);
	}
	
	public int getBirthMonth(){
		return  Util.toInt(values[11]);
	}

	public int getBirthDay(){
		return Util.toInt(values[12]);
	}
	
    public static UserCard parse(MsgValues values){

        if(null == values){
            return null;
        }else{
        	UserCard uc = new UserCard();
        	int i;
        	for (i = 0; i < 13; i++) {
				uc.values[i] = values.getString(KEYS[i], "");
			}
        	uc.headImgUrl = Util.appendSuffixToFileName(uc.getValue(1), "_64_64");
        	uc.birthYear = uc.getBirthYear();
        	uc.birthMonth = uc.getBirthMonth();
        	uc.birthDay = uc.getBirthDay();
        	uc.time = Util.toInt(uc.getValue(6));
        	return uc;
        }
    }
}
