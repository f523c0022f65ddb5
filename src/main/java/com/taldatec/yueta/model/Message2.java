/*
 * Represents a message row as keyed values on MsgValues, loaded from a Cursor by column name and
 * written back through toContentValues. Content type, gateway and sex are stored as ordinal plus
 * one and decoded by subtracting one, while the response status is stored as the plain ReadStatus
 * ordinal. Getters supply defaults for unset keys, and toContentValues puts each of the thirteen
 * Columns.
 */
package com.taldatec.yueta.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Message2 extends MsgValues {
    public Message2() {
        super();
    }

    /**
     * Reads the cursor's current row; columns whose names are not matched below are ignored.
     */
    public Message2(Cursor cursor) {
        super();
        for(int i = 0;i < cursor.getColumnCount();++i) {
            String column = cursor.getColumnNames()[i];
            // Both _id and uid feed setUid, so when a row carries both, whichever comes later in
            // column order decides the uid. last_time is read as a long, unlike record_time.
            // has_response holds the ordinal itself, not the code (0 NotRead, 1 Responsed, 2
            // Read), so any other number throws ArrayIndexOutOfBoundsException; is_friend is true
            // only for exactly 1.
            if ("_id".equals(column))
                setUid(cursor.getInt(i));
            else if ("content".equals(column))
                setContent(cursor.getString(i));
            else if ("content_type".equals(column))
                setContentType(ContentType.ofIndex(cursor.getInt(i) - 1));
            else if ("distance".equals(column))
                setDistance(cursor.getFloat(i));
            else if ("header_img".equals(column))
                setHeaderImg(cursor.getString(i));
            else if ("last_time".equals(column))
                setLastTime(cursor.getLong(i));
            else if ("nick".equals(column))
                setNick(cursor.getString(i));
            else if ("owner".equals(column))
                setOwner(cursor.getInt(i));
            else if ("record_time".equals(column))
                setRecordTime(cursor.getInt(i));
            else if ("sex".equals(column))
                setSex(Gender.fromOrdinal(cursor.getInt(i) - 1));
            else if ("uid".equals(column))
                setUid(cursor.getInt(i));
            else if ("has_response".equals(column))
                setHasResponse(ReadStatus.values()[cursor.getInt(i)]);
            else if ("gateway".equals(column))
                setGateway(Gateway.ofIndex(cursor.getInt(i) - 1));
            else if ("is_friend".equals(column))
                setFriend(cursor.getInt(i) == 1);
        }
    }

    public void setUid(int uid) {
        putInteger(Columns.Uid, uid);
    }

    public void setOwner(int owner) {
        putInteger(Columns.Owner, owner);
    }

    public void setRecordTime(int recordTime) {
        putInteger(Columns.RecordTime, recordTime);
    }

    /**
     * Boxed to Float, one of the types put stores directly.
     */
    public void setDistance(float distance) {
        put(Columns.Distance, distance);
    }

    public void setNick(String nick) {
        putString(Columns.Nick, nick);
    }

    public void setContent(String content) {
        putString(Columns.Content, content);
    }

    public void setHeaderImg(String headerImg) {
        putString(Columns.HeaderImg, headerImg);
    }

    /**
     * -1 signals that no uid was loaded or set.
     */
    public int getUid() {
        return getInt(Columns.Uid, -1);
    }

    public int getOwner() {
        return getInt(Columns.Owner, -1);
    }

    public float getDistance() {
        return (float) getFloat(Columns.Distance, 0);
    }

    public String getHeaderImg() {
        return getText(Columns.HeaderImg);
    }

    public String getNick() {
        return getText(Columns.Nick);
    }

    public String getContent() {
        return getText(Columns.Content);
    }

    /**
     * Stores ordinal plus one, matching ofIndex(value - 1) in the Cursor constructor and
     * getContentType; a null argument throws on ordinal().
     */
    public void setContentType(ContentType contentType) {
        putInteger(Columns.ContentType, contentType.ordinal() + 1);
    }

    public void setGateway(Gateway gateway) {
        putInteger(Columns.Gateway, gateway.ordinal() + 1);
    }

    /**
     * An unset gateway reads as 1, so ofIndex receives index 0.
     */
    public Gateway getGateway() {
        return Gateway.ofIndex(getInt(Columns.Gateway, 1) - 1);
    }

    public ContentType getContentType() {
        return ContentType.ofIndex(getInt(Columns.ContentType, 1) - 1);
    }

    public void setLastTime(long lastTime) {
        putLong(Columns.LastTime,lastTime);
    }

    public long getLastTime() {
        return getLong(Columns.LastTime, 0);
    }

    public void setSex(Gender gender) {
        putInteger(Columns.Sex, gender.ordinal() + 1);
    }

    public Gender getSex() {
        return Gender.fromOrdinal(getInt(Columns.Sex, 1) - 1);
    }

    public int getRecordTime() {
        return getInt(Columns.RecordTime, 0);
    }

    /**
     * Indexes values() by the raw stored number with default 1, so an unset status reads as
     * Responsed, the second declared constant.
     */
    public ReadStatus getHasResponse() {
        return ReadStatus.values()[getInt(Columns.HasResponse, 1)];
    }

    public void setHasResponse(ReadStatus hasResponse) {
        putInteger(Columns.HasResponse, hasResponse.ordinal());
    }

    /**
     * Unset reads as 0, so a message is not marked as from a friend unless set.
     */
    public boolean isFriend() {
        return getInt(Columns.IsFriend, 0) == 1;
    }

    public void setFriend(boolean isFriend) {
        putInteger(Columns.IsFriend, isFriend ? 1:0);
    }

    /**
     * Unset fields come out as their getter defaults: uid and owner -1, last time 0, sex 1,
     * response status 1 and is_friend 0, while unset text fields stay null.
     */
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();
        ret.put(Columns.Content, getContent());
        ret.put(Columns.ContentType, getContentType().ordinal() + 1);
        ret.put(Columns.Distance, getDistance());
        ret.put(Columns.HeaderImg, getHeaderImg());
        ret.put(Columns.LastTime, getLastTime());
        ret.put(Columns.Nick, getNick());
        ret.put(Columns.Owner, getOwner());
        ret.put(Columns.RecordTime, getRecordTime());
        ret.put(Columns.Sex, getSex().ordinal() + 1);
        ret.put(Columns.Uid, getUid());
        ret.put(Columns.HasResponse,getHasResponse().ordinal());
        ret.put(Columns.Gateway, getGateway().ordinal() + 1);
        ret.put(Columns.IsFriend, isFriend() ? 1 : 0);
        return ret;
    }

    /**
     * Map keys and column names for message rows; _id is read by the Cursor constructor but has no
     * entry here.
     */
    public final static class Columns {
        public static final String Uid = "uid";
        public static final String Nick = "nick";
        public static final String Sex = "sex";
        public static final String HeaderImg = "header_img";
        public static final String Content = "content";
        public static final String Distance = "distance";
        public static final String RecordTime = "record_time";
        public static final String Owner = "owner";
        public static final String IsFriend = "is_friend";
        public static final String ContentType = "content_type";
        public static final String Gateway = "gateway";
        public static final String LastTime = "last_time";

        public static final String HasResponse = "has_response";
    }
}
