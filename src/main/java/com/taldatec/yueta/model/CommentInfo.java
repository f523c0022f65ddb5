/*
 * Builds a plain comment record from one server map and tags it with the wish id the caller
 * passes; missing numbers default to 0 and status always starts at 0.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

public class CommentInfo {
	public int wishId;
	public int commentId;
	public int userId;
	public String content;
	public int type;
	public int distance;
	public String headImg;
	public int sex;
	public int time;
	public int recordTime;
	public String nick;
	public int status;
	
	public static CommentInfo parse(MsgValues data, int wishId) {
		if (data == null) {
			return null;
		}
		CommentInfo item = new CommentInfo();
		item.wishId = wishId;
		item.commentId = data.getInt("comment_id", 0);
		item.userId = data.getInt("uid", 0);
		item.content = data.getText("content");
		item.distance = data.getInt("distance", 0);
		item.headImg = data.getText("head_img");
		item.time = data.getInt("time", 0);
		item.recordTime = data.getInt("record_time", 0);
		item.nick = data.getText("nick");
		item.type = data.getInt("type", 0);
		item.sex = data.getInt("sex", 0);
		// Replaces the head_img value read above with its "_64_64" variant, so only the suffixed
		// URL is kept.
		item.headImg = Util.appendSuffixToFileName(item.headImg, "_64_64");
		item.status = 0;
		
		return item;
	}
}
