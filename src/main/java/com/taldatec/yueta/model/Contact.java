/*
 * Holds one contact's profile as keyed values on MsgValues, using the Columns names as both map
 * keys and table column names. Three create statements build friend, fans and follow tables of
 * identical shape that differ only in table name. A row is loaded through the Cursor constructor,
 * read and changed through the typed accessors, and written back with toContentValues. Gender and
 * intro type are stored as ordinal plus one, and every decode path subtracts one before calling
 * fromOrdinal, so both directions must keep that offset.
 */
package com.taldatec.yueta.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Contact extends MsgValues {

    /**
     * Each name serves as both a map key and a column name; _id and owner appear in the schema but
     * have no entry here, so this class neither loads nor writes them.
     */
    public final static class Columns {
        public static final String Uid = "uid";
        public static final String HeadImg = "head_img";
        public static final String Nick = "nick";
        public static final String Sex = "sex";
        public static final String BirthYear = "birth_year";
        public static final String BirthMonth = "birth_month";
        public static final String BirthDay = "birth_day";
        public static final String IntroType = "intro_t";
        public static final String IntroContent = "intro_c";
        public static final String RecordTime = "record_time";
        public static final String Job = "job";
        public static final String Distance = "distance";
        public static final String Industrys = "industrys";
        public static final String PhotoNum = "photo_num";
        public static final String WishNum = "wish_num";
        public static final String LastTime = "last_time";
    }

    /**
     * The %s is replaced with contact_friend; the schema matches the fans and follow statements
     * below column for column.
     */
    public static final String CREATE_FRIEND_TABLE =  String.format(
            "create table %s (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "uid INTEGER ," +
            "head_img TEXT," +
            "nick TEXT," +
            "sex INTEGER," +
            "birth_year TEXT," +
            "birth_month TEXT," +
            "birth_day TEXT," +
            "intro_t INTEGER," +
            "intro_c TEXT," +
            "record_time INTEGER," +
            "job TEXT," +
            "distance REAL," +
            "industrys TEXT," +
            "photo_num INTEGER," +
            "wish_num INTEGER," +
            "last_time INTEGER," +
            "owner INTEGER" +
            ");", "contact_friend");

    public static final String CREATE_FANS_TABLE =  String.format(
            "create table %s (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid INTEGER ," +
                    "head_img TEXT," +
                    "nick TEXT," +
                    "sex INTEGER," +
                    "birth_year TEXT," +
                    "birth_month TEXT," +
                    "birth_day TEXT," +
                    "intro_t INTEGER," +
                    "intro_c TEXT," +
                    "record_time INTEGER," +
                    "job TEXT," +
                    "distance REAL," +
                    "industrys TEXT," +
                    "photo_num INTEGER," +
                    "wish_num INTEGER," +
                    "last_time INTEGER," +
                    "owner INTEGER" +
                    ");", "contact_fans");
    public static final String CREATE_FOLLOW_TABLE =  String.format(
            "create table %s (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid INTEGER ," +
                    "head_img TEXT," +
                    "nick TEXT," +
                    "sex INTEGER," +
                    "birth_year TEXT," +
                    "birth_month TEXT," +
                    "birth_day TEXT," +
                    "intro_t INTEGER," +
                    "intro_c TEXT," +
                    "record_time INTEGER," +
                    "job TEXT," +
                    "distance REAL," +
                    "industrys TEXT," +
                    "photo_num INTEGER," +
                    "wish_num INTEGER," +
                    "last_time INTEGER," +
                    "owner INTEGER" +
                    ");", "contact_follow");

    public Contact() {
    }

    /**
     * Copies the cursor's current row, so the cursor must already be positioned on one. Each
     * column is matched by name against Columns; unmatched columns such as _id and owner are
     * skipped, and fields absent from the query stay unset and later read as their getter
     * defaults.
     */
    public Contact(Cursor cursor) {
        super();
        for(int i = 0;i < cursor.getColumnCount();++i) {
            // Index i is used both for the name and for the typed read, so name and value always
            // come from the same column.
            String column = cursor.getColumnNames()[i];

            // Each name maps to one setter. Intro type and sex are stored from 1: intro type 1
            // gives index 0 (Text) and 2 gives Audio, while any other number, including 0, falls
            // outside the enum and fromOrdinal yields Text; sex 1, 2, 3 give Male, Female, Unknown
            // and any other number gives Unknown.
            if (Columns.Uid.equals(column))
                setUid(cursor.getInt(i));
            else if (Columns.BirthYear.equals(column))
                setBirthYear(cursor.getString(i));
            else if (Columns.BirthMonth.equals(column))
                setBirthMonth(cursor.getString(i));
            else if (Columns.BirthDay.equals(column))
                setBirthDay(cursor.getString(i));
            else if (Columns.Distance.equals(column))
                setDistance(cursor.getFloat(i));
            else if (Columns.HeadImg.equals(column))
                setHeadImg(cursor.getString(i));
            else if (Columns.Industrys.equals(column))
                setIndustrys(cursor.getString(i));
            else if (Columns.IntroContent.equals(column))
                setIntroContent(cursor.getString(i));
            else if (Columns.IntroType.equals(column))
                setIntroType(IntroType.fromOrdinal(cursor.getInt(i) - 1));
            else if (Columns.Job.equals(column))
                setJob(cursor.getString(i));
            else if (Columns.Nick.equals(column))
                setNick(cursor.getString(i));
            else if (Columns.PhotoNum.equals(column))
                setPhotoNum(cursor.getInt(i));
            else if (Columns.Sex.equals(column))
                setSex(Gender.fromOrdinal(cursor.getInt(i) - 1));
            else if (Columns.WishNum.equals(column))
                setWishNum(cursor.getInt(i));
            else if (Columns.RecordTime.equals(column))
                setRecordTime(cursor.getInt(i));
            else if (Columns.LastTime.equals(column))
                setLastTime(cursor.getInt(i));
        }
    }

    /**
     * Wraps another message's values in a contact; the copy gets a fresh sequence from the
     * MsgValues copy constructor.
     */
    public Contact(MsgValues values) {
        super(values);
    }

    public void setUid(int uid) {
        putInteger(Columns.Uid, uid);
    }

    public void setHeadImg(String headImg) {
        putString(Columns.HeadImg, headImg);
    }

    public void setNick(String nick) {
        putString(Columns.Nick, nick);
    }

    /**
     * Writes ordinal plus one (Male 1, Female 2, Unknown 3) to match the decode in the Cursor
     * constructor and getSex; a null sex throws NullPointerException on ordinal().
     */
    public void setSex(Gender sex) {
        putInteger(Columns.Sex, sex.ordinal() + 1);
    }

    public void setBirthYear(String year) {
        putString(Columns.BirthYear, year);
    }

    public void setBirthMonth(String month) {
        putString(Columns.BirthMonth,month);
    }

    public void setBirthDay(String day) {
        putString(Columns.BirthDay, day);
    }

    /**
     * Stores Text as 1 and Audio as 2; the argument must not be null.
     */
    public void setIntroType(IntroType introType) {
        putInteger(Columns.IntroType, introType.ordinal() + 1);
    }

    public void setIntroContent(String introContent) {
        putString(Columns.IntroContent,introContent);
    }

    public void setRecordTime(int recordTime) {
        putInteger(Columns.RecordTime, recordTime);
    }

    public void setJob(String job) {
        putString(Columns.Job,job);
    }

    /**
     * The float is boxed to a Float, which put accepts and stores as is.
     */
    public void setDistance(float distance) {
        put(Columns.Distance, distance);
    }

    public void setIndustrys(String industrys) {
        putString(Columns.Industrys, industrys);
    }

    public void setPhotoNum(int photoNum) {
        putInteger(Columns.PhotoNum, photoNum);
    }

    public void setWishNum(int wishNum) {
        putInteger(Columns.WishNum, wishNum);
    }

    public void setLastTime(int lastTime) {
        putInteger(Columns.LastTime, lastTime);
    }

    /**
     * Returns -1 when no uid is set or the stored value cannot be read as an integer.
     */
    public int getUid() {
        return getInt(Columns.Uid,-1);
    }

    public String getHeadImg() {
        return getText(Columns.HeadImg);
    }

    public String getNick() {
        return getText(Columns.Nick);
    }

    /**
     * An unset sex reads as 1, which decodes to Male rather than Unknown.
     */
    public Gender getSex() {
        return Gender.fromOrdinal(getInt(Columns.Sex, 1) - 1);
    }

    /**
     * Returns year, month and day in that order; each part that is missing reads as the string
     * "0".
     */
    public String[] getBirthDate() {
        return new String[] {getString(Columns.BirthYear,"0"), getString(Columns.BirthMonth,"0"), getString(Columns.BirthDay,"0")};
    }

    public IntroType getIntroType() {
        return IntroType.fromOrdinal(getInt(Columns.IntroType, 1) - 1);
    }

    public String getIntroContent() {
        return getText(Columns.IntroContent);
    }

    public int getRecordTime() {
        return getInt(Columns.RecordTime,0);
    }

    public String getJob() {
        return getText(Columns.Job);
    }

    /**
     * getFloat widens the stored Float to double, so the cast narrows it back; 0 is returned when
     * unset.
     */
    public float getDistance() {
        return (float)getFloat(Columns.Distance,0);
    }

    public String getIndustrys() {
        return getText(Columns.Industrys);
    }

    public int getPhotoNum() {
        return getInt(Columns.PhotoNum,0);
    }

    public int getWishNum() {
        return getInt(Columns.WishNum,0);
    }

    /**
     * Unset reads as -1 here, while an unset record time reads as 0.
     */
    public int getLastTime() {
        return getInt(Columns.LastTime, -1);
    }

    /**
     * Writes every mapped column from the getters, so unset fields are stored as their defaults
     * (uid -1, sex 1, birth parts "0", last time -1) rather than NULL, while unset text fields
     * become NULL. Enum columns are re-encoded with the same plus-one offset the Cursor
     * constructor removes.
     */
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();
        ret.put(Columns.Uid, getUid());
        ret.put(Columns.HeadImg, getHeadImg());
        ret.put(Columns.Nick, getNick());
        ret.put(Columns.Sex, getSex().ordinal() + 1);
        ret.put(Columns.BirthYear, getBirthDate()[0]);
        ret.put(Columns.BirthMonth, getBirthDate()[1]);
        ret.put(Columns.BirthDay, getBirthDate()[2]);
        ret.put(Columns.IntroType, getIntroType().ordinal() + 1);
        ret.put(Columns.IntroContent, getIntroContent());
        ret.put(Columns.RecordTime, getRecordTime());
        ret.put(Columns.Job, getJob());
        ret.put(Columns.Distance, getDistance());
        ret.put(Columns.Industrys, getIndustrys());
        ret.put(Columns.PhotoNum, getPhotoNum());
        ret.put(Columns.WishNum, getWishNum());
        ret.put(Columns.LastTime, getLastTime());
        return ret;
    }
}
