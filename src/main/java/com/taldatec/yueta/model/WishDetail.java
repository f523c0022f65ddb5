/*
 * Holds the full view of one wish. parse fills the scalar fields from a server map, defaulting
 * numbers to 0 and strings to "". It then turns each entry of response_data into a UserBrief and
 * each entry of comment_data into a CommentInfo, both tagged with this wish's id. readFrom instead
 * copies a subset of fields from a Comment by position.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WishDetail implements Serializable {
    /**
     * 愿望ID
     */
    public int wishId;
    /**
     * 用户ID
     */
    public int uid;
    /**
     * 愿望图URL
     */
    public String imageUrl;
    /**
     * 头像
     */
    public String headImg;
    /**
     * 姓名
     */
    public String nick;
    /**
     * 性别
     */
    public int sex;
    public float distance; //距离
    /**
     * 愿望类型
     */
    public int type;
    /**
     * 愿望描述
     */
    public String content;
    /**
     * 录音时间 
     */
    public int recordTime;
    /**
     * 关系
     */
    public int relation;
    /**
     * 留言人数
     */
    public int commentNum;
    /**
     * 回应人数
     */
    public int responseNum;
    /**
     * 许愿时间
     */
    public int time;
    public int flags;
    /**
     * 回应的信息列表
     */
    public List responses = new ArrayList();

    /**
     * Holds CommentInfo objects; a null map in comment_data adds a null entry, because
     * CommentInfo.parse returns null for null input.
     */
    public List comments = new ArrayList();
    
	public static WishDetail parse(MsgValues msg) {
		if (msg == null) {
			return null;
		}
		WishDetail item = new WishDetail();
		item.wishId = msg.getInt("wish_id", 0);
		item.uid = msg.getInt("uid", 0);
		item.type = msg.getInt("type", 0);
		item.content = msg.getString("content", "");
		item.headImg = msg.getString("head_img", "");
		item.imageUrl = msg.getString("image_url", "");
		item.nick = msg.getString("nick", "");
		item.sex = msg.getInt("sex", 0);
		// distance is read as a double and narrowed to float, whereas WishSummary reads it as an
		// int.
		item.distance = (float)msg.getDouble("distance", 0.0);
		item.relation = msg.getInt("relation", 0);
		item.time = msg.getInt("time", 0);
		item.responseNum = msg.getInt("response_num", 0);
		item.commentNum = msg.getInt("comment_num", 0);
		item.recordTime = msg.getInt("record_time", 0);
		
		ArrayList responseData = msg.getList("response_data");
		ArrayList commentData = msg.getList("comment_data");
		
		if (responseData != null) {
			int count = responseData.size();
			Util.logError(" WishDetail parse", "response_data count:" + count);
			for (int index = 0; index < count; ++index) {
				if (item == null) {
					continue;
				}
				MsgValues data = (MsgValues) responseData.get(index);
				item.responses.add(UserBrief.parse(data, item.wishId));
			}
		}
		
		if (commentData != null) {
			int count = commentData.size();
			for (int index = 0; index < count; ++index) {
				MsgValues data = (MsgValues) commentData.get(index);
				item.comments.add(CommentInfo.parse(data, item.wishId));
			}
		}
		
		// The suffix is added after the lists are built, and it changes only this wish's own head
		// image, not those of the responses or comments.
		item.headImg = Util.appendSuffixToFileName(item.headImg, "_64_64");
		return item;
	}
	
	public void readFrom(Comment item) {
	    if (item != null){
	    	// Positions used: 2 head image, 3 nick, 4 content, 5 time, 6 wish id, 7 type, 8 sex.
	    	// The numeric ones pass through Util.toInt, and fields not listed keep their earlier
	    	// values.
	    	wishId = Util.toInt(item.getValue(6));
			headImg = item.getValue(2);
			content = item.getValue(4);
			nick = item.getValue(3);
			sex = Util.toInt(item.getValue(8));
			time = Util.toInt(item.getValue(5));
			type = Util.toInt(item.getValue(7));
	    }
	}
}
