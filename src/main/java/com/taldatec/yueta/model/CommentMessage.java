/*
 * Holds each comment field twice: as a string in values2, at the index of the matching name in
 * columnNames, and as a typed value in the nested "p" map, which is created on first write. Every
 * setter writes both copies, while the getters and getColumn read only the strings.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

public class CommentMessage extends MsgValues {
	/**
	 * 评论的列名
	 */
	public final static String[] columnNames = {"_id",
			"comment_user_id",
			"content",
			"type",
			"wish_id",
			"record_time",
			"uid",
			"create_time",
			};
	
	/**
	 * Has one slot per columnNames entry, in the same order; setType, for example, fills slot 3,
	 * "type". Slot 0, "_id", is not filled by any setter here.
	 */
	public String[] values2 = new String[8];
	

	
	/**
	 * 取参数表 "p"，create 为 true 且不存在时先创建
	 */
	private MsgValues getParams(boolean create) {
		if (!this.containsKey("p") && create) {
			this.putMap("p", new MsgValues());
		}
		return getMap("p");
	}
	
	public void setCommentUserId(int value) {
		values2[1] = value + "";
		getParams(true).putInteger(columnNames[1], value);
	}
	
	public void setContent(String value) {
		values2[2] = value;
		getParams(true).putString(columnNames[2], value);
	}
	
	public int getRecordTime() {
		return Util.toInt(values2[5]);
	}
	
	public void setRecordTime(int value) {
		values2[5] = value + "";
		getParams(true).putInteger(columnNames[5], value);
	}
	
	public int getCreateTime() {
		return Util.toInt(values2[7]);
	}
	
	public void setWishId(int value) {
		values2[4] = value + "";
		getParams(true).putInteger(columnNames[4], value);
	}
	
	public int getType() {
		return Util.toInt(values2[3]);
	}
	
	public void setType(int value) {
		values2[3] = value + "";
		getParams(true).putInteger(columnNames[3], value);
	}
	
	public void setUid(int value) {
		values2[6] = value + "";
		getParams(true).putInteger(columnNames[6], value);
	}
	
	public void setCreateTime(int value) {
		values2[7] = value + "";
		getParams(true).putInteger(columnNames[7], value);
	}
	
	/**
	 * Indexes 8 and above return an empty string, and a slot that no setter has filled returns
	 * null.
	 */
	public String getColumn(int columnIdx) {
		return (8 > columnIdx) ? values2[columnIdx] : "";
	}
}
