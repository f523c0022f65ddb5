/*
 * Holds a full user profile built key by key: fillFrom walks every key of a message, skips null
 * values, turns each value into a string and hands it to setField, which parses it into the
 * matching field and ignores unknown keys. The visit_user key instead reads its list from the
 * message and rebuilds visitors through Visitor.fillFrom. computeCompleteness scores the filled
 * fields out of 100 and stores the score, and getMissingItems lists the unfilled sections.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class UserFull implements Serializable {
	public static int instanceCount=0;
	public int uid;
	public String nick;
	public int sex;
	public String headImg;
	/**
	 * -1 marks a birth field as not received; computeCompleteness credits birthYear only once it
	 * is zero or more.
	 */
	public int birthYear = -1;
	public int birthMonth = -1;
	public int birthDay = -1;
	public String job;
	public PhotoAlbum album;
	public String tag;
	public ArrayList wishes=new ArrayList();
	public int photoCount;
	public int wishCount;
	public String industries;
	public String visitorListString;
	public String device;
	public String introContent;
	public int time;
	public int introType=0;
	private int completeness;
	public float distance =-1;

	public String description;
	public String extraInfo;

	/**
	 * The whole message is passed along only for visit_user, whose value is a list rather than a
	 * single string.
	 */
	private void setField(String key, String value,MsgValues values) {
		if (key.equals("uid")) {
			uid = Util.toInt(value);
		} else if (key.equals("sex")) {
			sex = Util.toInt(value);
		} else if (key.equals("nick")) {
			nick = value;
		} else if (key.equals("head_img")) {
			if(value == null || value.length() == 0 || value.lastIndexOf(".") < 0) {
				headImg = value;
			} else {
				// Adds _64_64 before the last dot, e.g. u/p.png becomes u/p_64_64.png; null, empty
				// or dot-less names are kept as is.
				headImg = value.substring(0, value.lastIndexOf(".")) + "_64_64" + value.substring(value.lastIndexOf("."));
			}
		} else if (key.equals("birth_month")) {
			birthMonth = Util.toInt(value);
		}else if (key.equals("time")) {
			time = Util.toInt(value);
		}else if (key.equals("birth_day")) {
			birthDay = Util.toInt(value);
		} else if (key.equals("device")) {
			device = value;
		}else if (key.equals("birth_year")) {
			birthYear = Util.toInt(value);
		} else if (key.equals("intro_t")) {
			introType = Util.toInt(value);
		} else if (key.equals("intro_c")) {
			introContent = value;
		} else if (key.equals("photos")) {
			photoCount = Util.toInt(value);
		} else if (key.equals("industrys")) {
			industries = value;
		} else if (key.equals("job")) {
			job = value;
		} else if (key.equals("tag")) {
			tag = value;
		} else if (key.equals("wishs")) {
			wishCount = Util.toInt(value);
		} else if(key.equals("distance")) {
			distance = Util.toFloat(value);
		}else if(key.equals("follows_num")) {
			followsNum = Util.toInt(value);
		}else if(key.equals("fans_num")) {
			fansNum = Util.toInt(value);
		}else if(key.equals("is_follow")) {
			isFollow = Util.toInt(value);
		}else if(key.equals("is_friend")) {
			isFriend = Util.toInt(value);
		}else if(key.equals("visit_user")) {
			visitorListString = values.getText("visit_user");
			ArrayList list = values.getArrayList("visit_user");
			// Clearing first means a repeated visit_user key replaces the visitors instead of
			// appending to them.
			visitors.clear();
			Util.logError("","visiterListString:" + visitorListString);
			for(int i=0;i<list.size();i++) {
				Visitor item=new Visitor();
				item.fillFrom((MsgValues)list.get(i));
				visitors.add(item);
			}
		}else if(key.equals("record_time")) {
			recordTime = Util.toInt(value);
		}
	}

	public int id;
	public int recordTime;
	public int followsNum;//关注数
	public int fansNum;
	public int isFollow;
	public int isFriend;
	public ArrayList visitors=new ArrayList();
	/**
	 * With priducer true the weights below, which sum to 100, are recomputed and stored; with
	 * false the last stored score is returned, 0 if never computed. Example: with only nick, head
	 * image and tag set the score is 6 + 6 + 25 = 37.
	 */
	public synchronized int computeCompleteness(boolean priducer) {
		if (priducer) {
			int comp = 0;
			// Photos count if either the received count or the loaded album has any.
			if(photoCount > 0 || (album != null && album.photos.size() > 0)) {
				comp += 22;
			}
			if(headImg != null && headImg.length() > 0) {
				comp += 6;
			}
			if(nick != null && nick.length() > 0) {
				comp += 6;
			}
			if(birthYear >= 0) {
				comp += 6;
			}
			if(industries != null && industries.length() > 0 && job != null && job.length() > 0) {
				comp += 8;
			}
			if(introContent != null && introContent.length() > 0) {
				comp += 12;
			}
			if(tag != null && tag.length() > 0) {
				comp += 25;
			}
			if(wishCount > 0 || (wishes != null && wishes.size() > 0)) {
				comp += 15;
			}
			completeness = comp;
		}
		return completeness;
	}

	/**
	 * Checks album, industry with job, intro content, tags and wishes, the same tests as
	 * computeCompleteness minus head image, nick and birth year; each label ends with a comma, and
	 * the result is empty when nothing is missing.
	 */
	public String getMissingItems() {
		StringBuilder sb = new StringBuilder();

		if (photoCount <= 0 && (album == null || album.photos.size() <= 0) ) {
			sb.append("相册,");
		}
		if(industries == null || industries.length() <= 0 || job == null || job.length() <= 0) {
			sb.append("行业信息,");
		}
		if(introContent == null || introContent.length() <= 0) {
			sb.append("个性签名,");
		}
		if(tag == null || tag.length() <= 0) {
			sb.append("我的标签,");
		}
		if(wishCount <= 0 && (wishes == null || wishes.size() <= 0)) {
			sb.append("心路历程,");
		}
		return sb.toString();
	}

	public void removeWish(int id) {
		if(id <= 0 || wishes == null || wishes.size() == 0) {
			return;
		}
		// Removes only the first wish whose wishId matches; ids of zero or less are ignored.
		for(int i=0;i<wishes.size();i++) {
			WishSummary item = (WishSummary)wishes.get(i);
			if(item.wishId == id) {
				wishes.remove(i);
				break;
			}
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
				setField(key, value,values);
			}
		}
	}


}
