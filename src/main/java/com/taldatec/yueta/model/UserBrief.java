/*
 * Builds a short user summary from a message, with the rank supplied by the caller rather than
 * read from the message.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

import java.io.Serializable;

public class UserBrief implements Serializable {
    public int uid;
    public int rank;
    public String nick;
    public String headImg;
    public int sex;
    public int  id;

    public static UserBrief parse(MsgValues values,int rank){
        if(null == values){
            return null;
        }else{
            UserBrief ub = new UserBrief();
            ub.rank = rank;
            ub.nick = values.getString("nick","");
            ub.uid = values.getInt("uid",0);
            ub.headImg = values.getString("head_img","");
            ub.sex = values.getInt("sex",0);
            // Overwrites the raw head image name with the _64_64 variant, so the raw name is not
            // kept.
            ub.headImg = Util.appendSuffixToFileName(ub.headImg,"_64_64");
            return ub;
        }
    }
}
