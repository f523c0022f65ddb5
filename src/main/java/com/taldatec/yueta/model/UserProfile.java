/*
 * Builds a user's profile from a server map and derives avatarUrl by adding "_64_64" to the head
 * image file name.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

import java.io.Serializable;

public class UserProfile implements Serializable {
	public int uid;
	public String headImageUrl;
	public String nick;
	public int sex;
	public String avatarUrl;

	public static UserProfile parse(MsgValues msg) {
		if (msg == null) return null;
		UserProfile userProfile = new UserProfile();
		userProfile.uid = msg.getIntegerValue("uid");
		userProfile.headImageUrl = msg.getText("head_img");
		userProfile.nick = msg.getText("nick");
		userProfile.sex = msg.getInt("sex", 0);
		userProfile.avatarUrl = Util.appendSuffixToFileName(userProfile.headImageUrl, "_64_64");
		return userProfile;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof UserProfile){
			UserProfile other = (UserProfile)o;
			// Identity is uid alone, matching hashCode, so two profiles with the same uid but a
			// different nick or image count as the same in sets and maps.
			result = uid == other.uid;
		}
		return result;
	}

	@Override
	public int hashCode() {
		return uid;
	}
}
