/*
 * Builds a user profile from a message in one pass, taking 0 or an empty string for each absent
 * key, keeping the raw head image beside a _64_64 variant, and stripping newlines from the intro
 * when intro_t is 1.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

public class UserProfile2 {
    public int uid;
    public String headImg;
    public String nick;
    public int sex;
    public int age;
    public int birthYear;
    public int birthMonth;
    public int birthDay;
    public int distance;
    public String intro;
    public int introType;

    public static UserProfile2 parse(MsgValues values){

        if(null == values){
            return null;
        }else{
            UserProfile2 up = new UserProfile2();
            up.uid = values.getInt("uid",0);
            up.headImg = values.getString("head_img","");
            up.nick = values.getString("nick","");
            up.sex = values.getInt("sex",0);
            up.age = values.getInt("age",0);
            up.birthYear = values.getInt("birth_year",0);
            up.birthMonth = values.getInt("birth_month",0);
            up.birthDay = values.getInt("birth_day",0);
            up.distance = values.getInt("distance",0);
            up.time = values.getInt("time",0);
            up.introType = values.getInt("intro_t",0);
            up.intro = values.getString("intro_c","");
            up.recordTime = values.getInt("record_time",0);
            up.industries = values.getString("industrys","");
            up.isPhoto = values.getInt("is_photo",0);
            up.isWish = values.getInt("is_wish",0);
            up.headImg64 = Util.appendSuffixToFileName(up.headImg,"_64_64");
            Util.logError("","nick:"+up.nick+" data.head_img_64:"+up.headImg64);
            // Only intro type 1 is flattened; other types keep the intro text unchanged.
            if(up.introType == 1 ) {
                up.intro = trimNewlines(up.intro);
            }
            return up;
        }

    }

    public int time;

    public String industries;

    public int recordTime;

    /**
     * Trims outer whitespace, then deletes every remaining \n, e.g. " hi\nthere \n" gives
     * "hithere"; a \r is left in place, and null stays null.
     */
    public static String trimNewlines(String str) {
        if(null == str) {
            return null;
        }
        return str.trim().replace("\n","");
    }

    public int isPhoto;
    public String headImg64;
    public int isWish;
    public int  id;
}
