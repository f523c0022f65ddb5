/*
 * Holds the list-view form of one wish. parse copies fields from a server map and derives three
 * image URLs by suffixing file names: the thumbnail from imageUrl, and the avatar and large
 * picture from headImg. It also formats distance into distanceText. toString writes a compact
 * brace form, and listToString joins several of them.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.DistanceFormatter;
import com.taldatec.yueta.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class WishSummary implements Serializable{
	public int uid;// 用户ID
	public int wishId;// 许愿ID
	public String imageUrl;// 许愿图
	public String headImg;// 头像
	public String largeImageUrl;// 头像大图 256
	public String avatarUrl;// 头像小图 64
	public String thumbnailUrl;// 许愿图缩略图 120
	public String nick;// 姓名
	public int sex;// 性别
	public int distance; //距离
	/**
	 * Stays null until parse fills it through DistanceFormatter.
	 */
	public String distanceText;
	public int type;// 愿望类型
	public String content;// 描述
	public int recordTime; // 许愿语音时长
	public String extra;
	public int responseNum; // 回应人数
	public int commentNum; // 留言人数
	public int time; // 许愿时间
	public int flags;
	public long serialNumber;// 序列号
	public int sendStatus = 0;

	public WishSummary(){
		this.distanceText = null;
		this.sendStatus = 0;
	}

	public static WishSummary parse(MsgValues msg) {
		if (msg == null) {
			return null;
		}
		WishSummary item = new WishSummary();
		item.uid = msg.getInt("uid", 0);
		item.wishId = msg.getInt("wish_id", 0);
		item.imageUrl = msg.getString("image_url", "");
		item.headImg = msg.getString("head_img", "");
		item.nick = msg.getString("nick", "");
		item.sex = msg.getInt("sex", 0);
		item.distance = msg.getInt("distance", 0);
		item.type = msg.getInt("type", 0);
		item.content = msg.getString("content", "");
		item.recordTime = msg.getInt("record_time", 0);
		item.responseNum = msg.getInt("response_num", 0);
		item.commentNum = msg.getInt("comment_num", 0);
		item.time = msg.getInt("time", 0);
		// The n key is read with getInt and widened into the long field.
		item.serialNumber = msg.getInt("n", 0);
		item.sendStatus = msg.getInt("send_status", 0);
		item.thumbnailUrl = Util.appendSuffixToFileName(item.imageUrl, "_120_120");
		item.avatarUrl = Util.appendSuffixToFileName(item.headImg, "_64_64");
		item.largeImageUrl = Util.appendSuffixToFileName(item.headImg, "_256_256");
		item.distanceText = DistanceFormatter.format(item.distance);
		return item;
	}

	/**
	 * Every element must be a WishSummary, or the cast throws ClassCastException. Commas go only
	 * between items, so two items give [{...},{...}] and an empty list gives [].
	 */
	public static String listToString(ArrayList list) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < list.size(); i++) {
			sb.append(((WishSummary) list.get(i)).toString());
			if(i != list.size()-1){
				sb.append(',');
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Numeric fields appear only when positive and strings only when non-empty, so a wish with uid
	 * 5, nick "A" and nothing else gives {uid:5,nick:"A",send_status:0}. Keys are unquoted and
	 * string values are written without escaping; extra, flags and the derived URLs are never
	 * written.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		if (uid > 0) {
			sb.append("uid:").append(uid).append(',');
		}
		if (wishId > 0) {
			sb.append("wish_id:").append(wishId).append(',');
		}
		if (imageUrl != null && imageUrl.length() > 0) {
			sb.append("image_url:").append('"').append(imageUrl).append('"').append(',');
		}
		if (sex > 0) {
			sb.append("sex:").append(sex).append(',');
		}
		if (headImg != null && headImg.length() > 0) {
			sb.append("head_img:").append('"').append(headImg).append('"').append(',');
		}
		if (nick != null && nick.length() > 0) {
			sb.append("nick:").append('"').append(nick).append('"').append(',');
		}
		if (distance > 0) {
			sb.append("distance:").append(distance).append(',');
		}
		if (type > 0) {
			sb.append("type:").append(type).append(',');
		}
		if (content != null && content.length() > 0) {
			sb.append("content:").append('"').append(content).append('"').append(',');
		}
		if (recordTime > 0) {
			sb.append("record_time:").append(recordTime).append(',');
		}
		if (responseNum > 0) {
			sb.append("response_num:").append(responseNum).append(',');
		}
		if (commentNum > 0) {
			sb.append("comment_num:").append(commentNum).append(',');
		}
		if (time > 0) {
			sb.append("time:").append(time).append(',');
		}
		if (serialNumber > 0) {
			sb.append("n:").append(serialNumber).append(',');
		}
		// send_status is always written last without a trailing comma, which is why each earlier
		// field can end with one.
		sb.append("send_status:").append(sendStatus);
		sb.append("}");
		return sb.toString();
	}
}
