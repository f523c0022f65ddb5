/*
 * Keeps a per-user SQLite cache of contacts, chat messages, nearby wishes and people, sent wishes,
 * wish details with their responses and comments, user pages, photos and system messages. Most
 * rows carry an owner column, filled from the login uid that YuetaApp reports at the time of the
 * call, and most reads and deletes filter on it. Insert methods copy model fields into
 * ContentValues, and the read* methods rebuild models from fixed cursor column positions, so they
 * depend on the column order of the create statements. Most public methods open the shared
 * connection and close it before returning. The Cursor-returning queries instead record their
 * database in a map, and closeCursor releases both.
 */
package com.taldatec.yueta.contact2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.CommentInfo;
import com.taldatec.yueta.model.Comment;
import com.taldatec.yueta.model.Contact;
import com.taldatec.yueta.model.Direction;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.MessageState;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.model.ReadStatus;
import com.taldatec.yueta.model.UserBrief;
import com.taldatec.yueta.model.UserFull;
import com.taldatec.yueta.model.UserProfile2;
import com.taldatec.yueta.model.WishDetail;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SQLiteOpenHelper subclass holding the table schemas as string fields, so onCreate and the query
 * methods share one source for table names.
 */
public class YuetaDatabaseHelper extends SQLiteOpenHelper {
    final String pageSize = "20";
    final String friendsPageSize = "20";
    /**
     * Maps each Cursor handed out by queryTable, queryAllChatMessages and queryChatMessagesWith to
     * the SQLiteDatabase it was read from, so closeCursor can close that database once the caller
     * is done with the cursor.
     */
    private HashMap cursorDatabaseMap;
    /**
     * Number of newest chat rows per owner that trimChatMessages keeps; it is spliced as text into
     * the LIMIT offset of the delete subquery.
     */
    final String maxRows = "10000";
    final String hotPageSize = "50";

    String wishNearbyTable = "wish_nearby";
    /**
     * Cache of wishes shown as nearby. readWishNearby reads by position (uid at 2 through
     * create_time at 15), so columns must not be reordered. create_time is set to epoch seconds at
     * insert and drives trimWishNearby and the inner sort of getWishNearbyList.
     */
    String createWishNearbySql = "create table " + wishNearbyTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT ,uid INTEGER ,wish_id INTEGER ,image_url TEXT,head_img TEXT,nick TEXT,sex INTEGER,distance DOUBLE,type INTEGER,content TEXT,record_path TEXT,record_time INTEGER,response_num INTEGER,comment_num INTEGER,create_time INTEGER);";

    String wishSendTable = "wish_send";
    /**
     * Wishes the user is sending. Unlike wish_nearby, type and n are TEXT and there is a
     * send_status and a time column. readWishSend maps positions 0 to 17 in this order, and
     * queryWishes depends on the same layout.
     */
    String createWishSendSql = "create table " + wishSendTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT ,uid INTEGER ,wish_id INTEGER ,image_url TEXT,head_img TEXT,nick TEXT,sex INTEGER,distance DOUBLE,type TEXT,content TEXT,record_path TEXT,record_time INTEGER,response_num INTEGER,comment_num INTEGER,n TEXT,send_status INTEGER,time INTEGER);";

    String peopleNearbyTable = "people_nearby";
    /**
     * Nearby people list. readPeopleNearby reads positions 0 to 17, so create_time must stay last.
     * trimPeopleNearby uses create_time to keep the newest 20 per owner.
     */
    String createPeopleNearbySql = "create table " + peopleNearbyTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT ,uid INTEGER ,head_img TEXT,nick TEXT,sex INTEGER,age INTEGER,birth_year INTEGER,birth_month INTEGER,birth_day INTEGER,distance DOUBLE,time INTEGER,intro_t INTEGER,intro_c TEXT,record_time INTEGER,industrys TEXT,is_photo INTEGER,is_wish INTEGER,create_time INTEGER);";

    String wishDetailTable = "wish_detail";
    /**
     * One row per wish and owner, since insertWishDetail clears the old row first. readWishDetail
     * reads positions 0 to 15 in this order.
     */
    String createWishDetailSql = "create table " + wishDetailTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT ,uid INTEGER ,wish_id INTEGER ,type INTEGER,content TEXT,image_url TEXT,record_time INTEGER,head_img TEXT,nick TEXT,distance DOUBLE,relation INTEGER,response_num INTEGER,comment_num INTEGER,time INTEGER,sex INTEGER,create_time INTEGER);";

    String responseDataTable = "response_data";
    /**
     * Users who responded to a wish. insertResponseData writes UserBrief.rank into wish_id, and
     * readResponseData reads column 2 back into rank.
     */
    String createResponseDataSql = "create table " + responseDataTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT ,wish_id INTEGER ,uid INTEGER ,head_img  TEXT ,sex  INTEGER ,nick TEXT ,create_time  INTEGER );";

    String commentDataTable = "comment_data";
    /**
     * Comments of a wish. insertComment fills every column except comment_id, which stays NULL.
     */
    String createCommentDataSql = "create table " + commentDataTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT ,wish_id INTEGER ,comment_id INTEGER ,uid INTEGER ,content TEXT ,distance DOUBLE ,head_img TEXT ,time INTEGER ,record_time INTEGER ,nick TEXT ,type INTEGER ,sex INTEGER );";

    String userPageTable = "user_page";
    /**
     * Cached profile page of one user per owner. Tabs between some names and types are plain SQL
     * whitespace. birth_year, birth_month and birth_day are declared TEXT but insertUserPage
     * writes them from the model and readUserPage reads them with getInt. readUserPage maps
     * positions 0 to 26.
     */
    String createUserPageSql = "create table " + userPageTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT ,uid INTEGER ,head_img  TEXT"
            + ",nick\tTEXT ,birth_year\tTEXT ,birth_month\tTEXT ,birth_day\tTEXT ,device\tTEXT"
            + " ,sex INTEGER ,time INTEGER ,distance INTEGER ,intro_t INTEGER ,intro_c TEXT ,record_time INTEGER"
            + ",industry TEXT ,job TEXT ,tag TEXT ,fans_num INTEGER ,follows_num INTEGER"
            + " ,is_follow INTEGER ,is_friend INTEGER ,photos INTEGER ,wishs_count INTEGER"
            + " ,visit_users TEXT ,wishs TEXT ,album TEXT ,create_time INTEGER );";

    String photoTable = "photo";
    /**
     * Photos queued or sent by the user. The n column is TEXT, filled from Photo.timestamp, and
     * updates, lookups and deletes locate a photo by it.
     */
    String createPhotoSql = "create table " + photoTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT ,url TEXT ,url_s TEXT ,n TEXT ,send_status INTEGER);";

    //SystemMsgTable
    String systemMsgTable = "system_msg";

    /**
     * Schemas of the follow, fans and friend tables come from Contact. onCreate runs them, and
     * insertTableRecord, queryTable, deleteTable and deleteUidFromTable reach them through
     * ContactType.getValue().
     */
    public static final String CREATE_FOLLOW_TABLE = Contact.CREATE_FOLLOW_TABLE;
    public static final String CREATE_FANS_TABLE = Contact.CREATE_FANS_TABLE;
    public static final String CREATE_FRIEND_TABLE = Contact.CREATE_FRIEND_TABLE;

    String contactsTable = "contacts";
    /**
     * Contact list per owner; here owner is INTEGER, while most other tables declare it TEXT.
     * insertContactRow keeps at most one row per uid and owner by deleting before inserting.
     */
    String createContactsSql = "create table " + contactsTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER ,header_img TEXT,"
            + "nick TEXT,distance REAL,content TEXT,content_type INTEGER,last_time INTEGER,"
            + "sex INTEGER,record_time INTEGER,has_response INTEGER,gateway INTEGER,"
            + "is_friend INTEGER,owner INTEGER);";

    String chatMessageTable = "chat_message";
    /**
     * Chat history per owner. n is INTEGER and identifies a message for updateChatMessageState,
     * markChatMessageSendError and markSendingAsError. created_at orders rows for
     * trimChatMessages.
     */
    String createChatMessageSql = "create table " + chatMessageTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT ,from_uid INTEGER ,to_uid INTEGER,"
            + "n INTEGER,msg_type INTEGER,record_time INTEGER,direction INTEGER,state INTEGER,gateway INTEGER,"
            + "wish_id INTEGER,created_at INTEGER,nick TEXT,head_img TEXT,sex INTEGER,distance REAL,relation INTEGER,"
            + "owner INTEGER);";

    // 单例实例，由 getInstance 创建
    static YuetaDatabaseHelper instance = null;
    /**
     * Shared scratch field, overwritten from YuetaApp.getLoginUid() at the start of most methods.
     * clearWishDetailTable reads it without refreshing, so a caller must set it first as
     * clearAllTables does.
     */
    int currentUserId;

    /**
     * Lazily builds the single helper on file "yueta.db" at schema version 1 through the
     * constructor chain, and returns the same instance on later calls.
     */
    public static YuetaDatabaseHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new YuetaDatabaseHelper(ctx, "yueta.db");
            if (instance == null) {
                Util.logError("SQLiteHelper", "ERR getInstance mSQLiteHelper == null");
            }
        }
        return instance;
    }

    /**
     * Defaults the schema version to 1; onCreate builds every table at that version.
     */
    public YuetaDatabaseHelper(Context context, String name) {
        this(context, name, 1);
    }

    /**
     * Passes a null CursorFactory so SQLiteOpenHelper uses its default cursors.
     */
    public YuetaDatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * The cursor-to-database map must exist before closeCursor or any cursor-returning query runs,
     * so it is built here.
     */
    public YuetaDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        cursorDatabaseMap = new HashMap();
    }

    /**
     * Called by SQLiteOpenHelper only when the database file is first created. It runs every
     * create statement; system_msg has no string field and is built by createSystemMsgTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Util.logInfo("SQLiteHelper", "onCreate");
        db.execSQL(createContactsSql);
        db.execSQL(createChatMessageSql);
        db.execSQL(createWishNearbySql);
        db.execSQL(createWishSendSql);
        db.execSQL(createPeopleNearbySql);
        db.execSQL(createWishDetailSql);
        db.execSQL(createResponseDataSql);
        db.execSQL(createCommentDataSql);
        db.execSQL(createUserPageSql);
        db.execSQL(CREATE_FOLLOW_TABLE);
        db.execSQL(CREATE_FANS_TABLE);
        db.execSQL(CREATE_FRIEND_TABLE);
        db.execSQL(createPhotoSql);
        createSystemMsgTable(db);
    }

    /**
     * Only logs the two versions; no table is altered or recreated when the version number rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Util.logError("", "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
    }

    /**
     * Replaces the contact row for message.getUid() under the current owner while keeping its read
     * status from going backwards. It reads the stored has_response first, deletes the old row,
     * then inserts the new values. Callers must pass an open database; the method does not close
     * it.
     */
    private synchronized boolean insertContactRow(SQLiteDatabase db, Message2 message) {
        boolean inserted = false;
        if (db == null || message == null) {
            Util.logError("SQLiteHelper", "ERR insertWishNearBy db:" + db + " data:" + message);
        } else {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            // Builds the lookup by String.format; with owner 7 and uid 42 the text is "select
            // has_response from contacts where owner = 7 and uid = 42".
            String query = String.format("select %1$s from %2$s where %3$s = %4$s and %5$s = %6$s",
                    "has_response", contactsTable, "owner", currentUserId, "uid", message.getUid());
            Cursor cursor = db.rawQuery(query, null);
            ReadStatus defaultStatus = ReadStatus.NotRead;
            // With no stored row the baseline stays ReadStatus.NotRead. Otherwise the stored
            // integer is used as an ordinal into ReadStatus.values(), so it must lie inside that
            // enum's range.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                defaultStatus = ReadStatus.values()[cursor.getInt(cursor.getColumnIndex("has_response"))];
            }
            cursor.close();
            // Deleting before the insert keeps one contact row per uid and owner; the count is
            // only logged.
            int removed = db.delete(contactsTable, String.format("uid = %1$s and owner = %2$s;", message.getUid(), currentUserId), null);
            Util.logInfo("SQLiteHelper", "remove " + removed + " contact(s)");

            ContentValues data = message.toContentValues();
            data.put("owner", currentUserId);
            // When codeDifference reports the incoming status below the stored one, the stored
            // ordinal overwrites has_response, so a contact already marked at a later status keeps
            // it.
            if (message.getHasResponse().codeDifference(defaultStatus) < 0) {
                // use old has response
                data.put("has_response", defaultStatus.ordinal());
            }
            // insertOrThrow raises SQLException on a failed insert instead of returning -1, so the
            // old row is already deleted when it throws.
            if (db.insertOrThrow(contactsTable, null, data) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Opens the shared connection, delegates to insertContactRow and closes it; returns whether
     * the insert succeeded.
     */
    public boolean insertContact(Message2 message) {
        SQLiteDatabase db = getWritableDatabase();
        boolean success = insertContactRow(db, message);
        db.close();
        return success;
    }

    /**
     * Inserts a Contact into the table named by type.getValue(), adding the current owner. No
     * duplicate check is made, so inserting the same contact twice gives two rows.
     */
    private synchronized boolean insertTableRecord(SQLiteDatabase db, Contact contact, ContactType type) {
        boolean inserted = false;
        if (db == null || contact == null) {
            Util.logError("SQLiteHelper", "ERR insertWishNearBy db:" + db + " data:" + contact);
        } else {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues data = contact.toContentValues();
            data.put("owner", currentUserId);
            if (db.insertOrThrow(type.getValue(), null, data) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Public wrapper that opens and closes the connection around insertTableRecord.
     */
    public boolean insertTableRecordWithName(Contact contact, ContactType type) {
        SQLiteDatabase db = getWritableDatabase();
        boolean success = insertTableRecord(db, contact, type);
        db.close();
        return success;
    }

    /**
     * Stores one nearby wish after deleting any earlier row with the same wish_id for this owner,
     * so a refreshed list replaces rather than duplicates entries. WishSummary.extra goes into
     * record_path.
     */
    private boolean insertWishNearbyRow(SQLiteDatabase db, WishSummary wishNearby) {
        boolean inserted = false;
        if (db == null || wishNearby == null) {
            Util.logError("SQLiteHelper", "ERR insertWishNearBy db:" + db + " data:" + wishNearby);
        } else {
            // The connection passed in may have been closed by another method of this class
            // between calls, so it is reopened before use.
            if (!db.isOpen()) {
                db = getWritableDatabase();
            }
            currentUserId = YuetaApp.getInstance().getLoginUid();
            // 插入前先删除同一心愿的旧记录
            db.execSQL("delete from " + wishNearbyTable + " where wish_id = " + wishNearby.wishId + " and  owner = " + currentUserId);

            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues wishData = new ContentValues();
            wishData.put("owner", currentUserId);
            wishData.put("uid", wishNearby.uid);
            wishData.put("wish_id", wishNearby.wishId);
            wishData.put("image_url", wishNearby.imageUrl);
            wishData.put("head_img", wishNearby.headImg);
            wishData.put("sex", wishNearby.sex);
            wishData.put("nick", wishNearby.nick);
            wishData.put("distance", wishNearby.distance);
            wishData.put("type", wishNearby.type);
            wishData.put("content", wishNearby.content);
            wishData.put("record_path", wishNearby.extra);
            wishData.put("record_time", wishNearby.recordTime);
            wishData.put("response_num", wishNearby.responseNum);
            wishData.put("comment_num", wishNearby.commentNum);
            // Stores epoch seconds; for example 1,000,000,500 ms becomes 1,000,000 s. The int cast
            // holds while seconds fit in a signed 32-bit value.
            wishData.put("create_time", (int) (System.currentTimeMillis() / 1000));

            if (db.insert(wishNearbyTable, null, wishData) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Inserts the list in order on one connection. On the first failing row it closes the
     * connection and returns false; rows already written stay, since no transaction wraps the
     * loop. A null list returns false, an empty one returns true.
     */
    public synchronized boolean insertWishNearbyList(List wishNearbyList) {
        boolean inserted = true;

        if (wishNearbyList == null) {
            Util.logError("SQLiteHelper", "ERR insertWishNearBy list:" + wishNearbyList);
            inserted = false;
        } else {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                int size = wishNearbyList.size();
                // Each element is cast to WishSummary, so any other element type throws
                // ClassCastException.
                for (int index = 0; index < size; index++) {
                    Object object = wishNearbyList.get(index);
                    inserted = insertWishNearbyRow(db, (WishSummary) object);
                    if (inserted == false) {
                        db.close();
                        return false;
                    }
                }
                db.close();
            } else {
                inserted = false;
            }
        }
        return inserted;
    }

    /**
     * Stores one nearby person after deletePeopleNearbyByUid removes earlier rows for that uid and
     * owner; create_time is the insert time in epoch seconds.
     */
    private boolean insertPeopleNearbyRow(SQLiteDatabase db, UserProfile2 userProfile) {
        boolean inserted = false;
        if (db == null || userProfile == null) {
            Util.logError("SQLiteHelper", "ERR insertWishNearBy db:" + db + " data:" + userProfile);
        } else {
            if (!db.isOpen()) {
                db = getWritableDatabase();
            }
            // Removing the old row first is what keeps one entry per uid, since people_nearby has
            // no unique constraint on uid.
            deletePeopleNearbyByUid(db, userProfile.uid);

            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues data = new ContentValues();
            data.put("owner", currentUserId);
            data.put("uid", userProfile.uid);
            data.put("head_img", userProfile.headImg);
            data.put("nick", userProfile.nick);
            data.put("sex", userProfile.sex);
            data.put("age", userProfile.age);
            data.put("birth_year", userProfile.birthYear);
            data.put("birth_month", userProfile.birthMonth);
            data.put("birth_day", userProfile.birthDay);
            data.put("distance", userProfile.distance);
            data.put("time", userProfile.time);
            data.put("intro_t", userProfile.introType);
            data.put("intro_c", userProfile.intro);
            data.put("record_time", userProfile.recordTime);
            data.put("industrys", userProfile.industries);
            data.put("is_photo", userProfile.isPhoto);
            data.put("is_wish", userProfile.isWish);
            data.put("create_time", (int) (System.currentTimeMillis() / 1000));
            if (db.insert(peopleNearbyTable, null, data) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Same loop rule as insertWishNearbyList: stops at the first failed row, logs its index,
     * closes and returns false; earlier rows are kept. Null returns false, empty returns true.
     */
    public synchronized boolean insertPeopleNearbyList(List peopleNearbyList) {
        boolean inserted = true;
        if (peopleNearbyList == null) {
            Util.logError("SQLiteHelper", "ERR insertPeopleNear list:" + peopleNearbyList);
            inserted = false;
        } else {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                int size = peopleNearbyList.size();
                for (int index = 0; index < size; index++) {
                    Object object = peopleNearbyList.get(index);
                    inserted = insertPeopleNearbyRow(db, (UserProfile2) object);
                    if (inserted == false) {
                        db.close();
                        Util.logError("SQLiteHelper", "ERR insertPeopleNear fail.Index:" + index);
                        return false;
                    }
                }
                db.close();
            } else {
                inserted = false;
            }
        }
        return inserted;
    }

    /**
     * Adds a sent wish without removing earlier rows, so one serialNumber can appear more than
     * once. The caller owns the connection; it is not closed here.
     */
    public synchronized boolean insertWishSend(SQLiteDatabase db, WishSummary wishSend) {
        boolean inserted = false;
        if (db == null || wishSend == null) {
            Util.logError("SQLiteHelper", "ERR insertWishSend db:" + db + " data:" + wishSend);
        } else {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues wishData = new ContentValues();
            wishData.put("owner", currentUserId);
            wishData.put("uid", wishSend.uid);
            wishData.put("wish_id", wishSend.wishId);
            wishData.put("image_url", wishSend.imageUrl);
            wishData.put("head_img", wishSend.headImg);
            wishData.put("nick", wishSend.nick);
            wishData.put("sex", wishSend.sex);
            wishData.put("distance", wishSend.distance);
            wishData.put("type", wishSend.type);
            wishData.put("content", wishSend.content);
            wishData.put("record_path", wishSend.extra);
            wishData.put("record_time", wishSend.recordTime);
            wishData.put("response_num", wishSend.responseNum);
            wishData.put("comment_num", wishSend.commentNum);
            wishData.put("time", wishSend.time);
            wishData.put("n", wishSend.serialNumber);
            wishData.put("send_status", wishSend.sendStatus);

            if (db.insert(wishSendTable, null, wishData) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Clears the detail, response and comment rows for one wish and the current owner on a
     * connection the caller keeps open. Returns true regardless of how many rows matched.
     */
    public boolean deleteWishRelatedData(SQLiteDatabase db, int wishId) {
        currentUserId = YuetaApp.getInstance().getLoginUid();
        db.execSQL("delete from " + wishDetailTable + " where wish_id = " + wishId + " and owner = " + currentUserId);
        db.execSQL("delete from " + responseDataTable + " where wish_id = " + wishId + " and owner = " + currentUserId);
        db.execSQL("delete from " + commentDataTable + " where wish_id = " + wishId + " and owner = " + currentUserId);
        return true;
    }

    /**
     * Replaces the cached detail of a wish. The delete runs before the insert, so responses and
     * comments stored for that wish beforehand are removed too. The caller keeps the connection.
     */
    public synchronized boolean insertWishDetail(SQLiteDatabase db, WishDetail wishDetail) {
        boolean inserted = false;
        if (db == null || wishDetail == null) {
            Util.logError("SQLiteHelper", "ERR insertWishDetail db:" + db + " data:" + wishDetail);
        } else {
            deleteWishRelatedData(db, wishDetail.wishId);
            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues wishDetailData = new ContentValues();
            wishDetailData.put("owner", currentUserId);
            wishDetailData.put("uid", wishDetail.uid);
            wishDetailData.put("wish_id", wishDetail.wishId);
            wishDetailData.put("type", wishDetail.type);
            wishDetailData.put("content", wishDetail.content);
            wishDetailData.put("image_url", wishDetail.imageUrl);
            wishDetailData.put("record_time", wishDetail.recordTime);
            wishDetailData.put("head_img", wishDetail.headImg);
            wishDetailData.put("nick", wishDetail.nick);
            wishDetailData.put("distance", wishDetail.distance);
            wishDetailData.put("relation", wishDetail.relation);
            wishDetailData.put("response_num", wishDetail.responseNum);
            wishDetailData.put("comment_num", wishDetail.commentNum);
            wishDetailData.put("time", wishDetail.time);
            wishDetailData.put("sex", wishDetail.sex);
            wishDetailData.put("create_time", (int) (System.currentTimeMillis() / 1000));

            if (db.insert(wishDetailTable, null, wishDetailData) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    // Stores the detail together with its responses and comments; always reports false.
    public boolean saveWishDetail(WishDetail wishDetail) {
        // Order matters: insertWishDetail clears the old responses and comments first, so the two
        // list inserts that follow refill them. Running the lists first would have them deleted
        // again.
        if (wishDetail != null) {
            insertWishDetail(getWritableDatabase(), wishDetail);
            insertResponseDataList(wishDetail.responses);
            insertCommentList(wishDetail.comments);
        }
        return false;
    }

    /**
     * Writes one responder. The wish_id column gets responseData.rank, which is what
     * getResponseDataList later matches against its wishId argument. create_time is set to now in
     * seconds.
     */
    public synchronized boolean insertResponseData(SQLiteDatabase db, UserBrief responseData) {
        boolean inserted = false;
        if (db == null || responseData == null) {
            Util.logError("SQLiteHelper", "ERR insertResponseData db:" + db + " data:" + responseData);
        } else {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues wishDetailData = new ContentValues();
            wishDetailData.put("owner", currentUserId);
            wishDetailData.put("uid", responseData.uid);
            wishDetailData.put("wish_id", responseData.rank);
            wishDetailData.put("head_img", responseData.headImg);
            wishDetailData.put("nick", responseData.nick);
            wishDetailData.put("sex", responseData.sex);
            wishDetailData.put("create_time", (int) (System.currentTimeMillis() / 1000));

            if (db.insert(responseDataTable, null, wishDetailData) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Loops insertResponseData over one connection. Stops and closes on the first failure and
     * returns false; earlier rows remain. Null returns false, empty returns true.
     */
    public boolean insertResponseDataList(List responseDatas) {
        boolean inserted = true;

        if (responseDatas == null) {
            Util.logError("SQLiteHelper", "ERR insertResponseDataList list:" + responseDatas);
            inserted = false;
        } else {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                int size = responseDatas.size();
                for (int index = 0; index < size; index++) {
                    Object object = responseDatas.get(index);
                    inserted = insertResponseData(db, (UserBrief) object);
                    if (inserted == false) {
                        db.close();
                        return false;
                    }
                }
                db.close();
            } else {
                inserted = false;
            }
        }
        return inserted;
    }

    /**
     * Writes one comment row with the current owner. The caller owns the connection.
     */
    public boolean insertComment(SQLiteDatabase db, CommentInfo comment) {
        boolean inserted = false;
        if (db == null || comment == null) {
            Util.logError("SQLiteHelper", "ERR insertCommentData db:" + db + " data:" + comment);
        } else {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues commentData = new ContentValues();
            commentData.put("owner", currentUserId);
            commentData.put("wish_id", comment.wishId);
            commentData.put("uid", comment.userId);
            commentData.put("content", comment.content);
            commentData.put("distance", comment.distance);
            commentData.put("head_img", comment.headImg);
            commentData.put("time", comment.time);
            commentData.put("record_time", comment.recordTime);
            commentData.put("nick", comment.nick);
            commentData.put("type", comment.type);
            commentData.put("sex", comment.sex);
            if (db.insert(commentDataTable, null, commentData) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Loops insertComment over one connection with the same stop-on-first-failure rule. Null
     * returns false, empty returns true.
     */
    public boolean insertCommentList(List comments) {
        boolean inserted = true;

        if (comments == null) {
            Util.logError("SQLiteHelper", "ERR insertCommentDataList list:" + comments);
            inserted = false;
        } else {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                int size = comments.size();
                for (int index = 0; index < size; index++) {
                    Object object = comments.get(index);
                    inserted = insertComment(db, (CommentInfo) object);
                    if (inserted == false) {
                        db.close();
                        return false;
                    }
                }
                db.close();
            } else {
                inserted = false;
            }
        }
        return inserted;
    }

    /**
     * Adds a photo row for the current owner, storing timestamp in n and status in send_status. No
     * earlier row is removed.
     */
    public synchronized boolean insertPhoto(SQLiteDatabase db, Photo photo) {
        boolean inserted = false;
        if (db == null || photo == null) {
            Util.logError("SQLiteHelper", "ERR insertWishSend db:" + db + " data:" + photo);
        } else {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues photoData = new ContentValues();
            photoData.put("owner", currentUserId);
            photoData.put("url", photo.url);
            photoData.put("url_s", photo.thumbUrl);
            photoData.put("n", photo.timestamp);
            photoData.put("send_status", photo.status);

            if (db.insert(photoTable, null, photoData) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Replaces the cached page for userPage.uid. visitorListString, extraInfo and description go
     * into visit_users, wishs and album. Null input only logs and returns false.
     */
    public synchronized boolean insertUserPage(UserFull userPage) {
        boolean inserted = false;
        if (userPage == null) {
            Util.logError("SQLiteHelper", "ERR insertCommentData : data:" + userPage);
        } else {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            // Deletes the old page first; that call opens and closes the shared connection on its
            // own.
            deleteUserPageByUid(userPage.uid);
            ContentValues userPageData = new ContentValues();
            userPageData.put("owner", currentUserId);
            userPageData.put("uid", userPage.uid);
            userPageData.put("head_img", userPage.headImg);
            userPageData.put("nick", userPage.nick);
            userPageData.put("birth_year", userPage.birthYear);
            userPageData.put("birth_month", userPage.birthMonth);
            userPageData.put("birth_day", userPage.birthDay);
            userPageData.put("device", userPage.device);
            userPageData.put("sex", userPage.sex);
            userPageData.put("time", userPage.time);
            userPageData.put("distance", userPage.distance);
            userPageData.put("intro_t", userPage.introType);
            userPageData.put("intro_c", userPage.introContent);
            userPageData.put("record_time", userPage.recordTime);
            userPageData.put("industry", userPage.industries);
            userPageData.put("job", userPage.job);
            userPageData.put("tag", userPage.tag);
            userPageData.put("fans_num", userPage.fansNum);
            userPageData.put("follows_num", userPage.followsNum);
            userPageData.put("is_follow", userPage.isFollow);
            userPageData.put("is_friend", userPage.isFriend);
            userPageData.put("photos", userPage.photoCount);
            userPageData.put("wishs_count", userPage.wishCount);
            userPageData.put("visit_users", userPage.visitorListString);
            userPageData.put("wishs", userPage.extraInfo);
            userPageData.put("album", userPage.description);
            userPageData.put("create_time", (int) (System.currentTimeMillis() / 1000));
            // Fetched after the delete above, since that call closed the connection.
            SQLiteDatabase db = getWritableDatabase();

            if (db.insert(userPageTable, null, userPageData) != -1) {
                inserted = true;
            }
            db.close();
        }
        return inserted;
    }

    /**
     * Copies values[1] to values[12] into the columns named by Comment.KEYS[1] to KEYS[12]. Index
     * 0 is skipped because _id fills that slot, and readSystemMessage rebuilds values[0] from it.
     */
    public synchronized boolean insertSystemMessage(Comment systemMessage) {
        boolean inserted = false;
        if (systemMessage == null) {
            Util.logError("SQLiteHelper", "ERR insertSystemMessage data:" + systemMessage);
        } else {
            SQLiteDatabase db = getWritableDatabase();
            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues systemMessageData = new ContentValues();
            systemMessageData.put("owner", currentUserId);
            for (int i = 1; i < 13; i++) {
                systemMessageData.put(Comment.KEYS[i], systemMessage.values[i]);
            }
            systemMessageData.put("create_time", (int) (System.currentTimeMillis() / 1000));
            if (db.insert(systemMsgTable, null, systemMessageData) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Counts the current owner's system messages by running select * and reading the cursor's row
     * count.
     */
    public int countSystemMessages() {
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        Cursor cursor = db.rawQuery("select * from " + systemMsgTable + " where owner = " + currentUserId, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        db.close();
        return count;
    }

    /**
     * Returns one page ordered by the time column, newest first, with start as offset and count as
     * size. For example start 20 and count 10 returns rows 21 to 30. An empty page gives an empty
     * list, not null.
     */
    public List getSystemMessages(int start, int count) {
        List systemMessages = new ArrayList();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            Cursor cursor = db.rawQuery("select * from " + systemMsgTable + " where owner = " + currentUserId + " order by time desc " + " limit " + start + "," + count, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    systemMessages.add(readSystemMessage(cursor));
                }
                cursor.close();
            }
            db.close();
        }
        return systemMessages;
    }

    /**
     * Sets send_status for the photo row whose n equals the value bound; the statement binds its
     * values instead of splicing them into the SQL. It does not filter by owner.
     */
    public void updatePhotoStatus(long n, int status) {
        String sql = "UPDATE " + photoTable + " SET send_status = ? WHERE n = ?";
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindLong(1, status);
            statement.bindLong(2, n);
            statement.execute();
            db.close();
        } else {
            Util.logError("SQLiteHelper", "Database is not open when updating Photo!");
        }
    }

    /**
     * After a wish upload, stores the status and the wish id for the row whose n matches. Matches
     * across owners.
     */
    public void updateWishSendStatusAndId(long n, int status, int wishId) {
        String sql = "UPDATE " + wishSendTable + " SET send_status = ? ,wish_id = ? WHERE n = ?";
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindLong(1, status);
            statement.bindLong(2, wishId);
            statement.bindLong(3, n);
            statement.execute();
            db.close();
        } else {
            Util.logError("SQLiteHelper", "Database is not open when updating Friends!");
        }
    }

    /**
     * Like updatePhotoStatus but also stores the url; bindString on a null url throws
     * IllegalArgumentException.
     */
    public void updatePhotoStatusAndUrl(long n, int status, String url) {
        String sql = "UPDATE " + photoTable + " SET send_status = ? ,url = ? WHERE n = ?";
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindLong(1, status);
            statement.bindString(2, url);
            statement.bindLong(3, n);
            statement.execute();
            db.close();
        } else {
            Util.logError("SQLiteHelper", "Database is not open when updating Photo!");
        }
    }

    /**
     * Writes state's ordinal into the current owner's chat row with this n, so MessageState's
     * declaration order is what gets stored.
     */
    public void updateChatMessageState(long n, MessageState state) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues update = new ContentValues();
        update.put("state", state.ordinal());
        String whereClause = String.format("%s = %s and owner = %s", "n", n, YuetaApp.getInstance().getLoginUid());
        db.update(chatMessageTable, update, whereClause, null);
        db.close();
    }

    /**
     * Sets send_status alone on the wish_send row whose n matches, for every owner.
     */
    public void updateWishSendStatus(long n, int status) {
        String sql = "UPDATE " + wishSendTable + " SET send_status = ? WHERE n = ?";
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindLong(1, status);
            statement.bindLong(2, n);
            statement.execute();
            db.close();
        } else {
            Util.logError("SQLiteHelper", "Database is not open when updating Friends!");
        }
    }

    /**
     * Returns the current owner's sent wish with the highest time, or null when there is none.
     */
    public WishSummary getLatestWishSend() {
        WishSummary result = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            Cursor cursor = db.rawQuery("select * from " + wishSendTable + " where  owner = " + currentUserId + " order by time desc limit 1", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = readWishSend(cursor);
                }
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Returns the current owner's sent wishes with this status. The outer query sorts by distance
     * ascending, and that outer order is the one the caller sees.
     */
    public List getWishSendsByStatus(int status) {
        List wishSends = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            String sql = "select * from " + wishSendTable + " where send_status = " + status + " and owner = " + currentUserId + " order by time desc";
            Cursor cursor = db.rawQuery("select * from (" + sql + ") order by distance", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    wishSends.add(readWishSend(cursor));
                }
                cursor.close();
            }
            db.close();
        }
        return wishSends;
    }

    /**
     * Returns the current owner's wishes whose send_status is 1 or 2, newest time first, built
     * through queryWishes.
     */
    public List getUnsentWishSends() {
        List wishSends = null;
        String str = "send_status = 2 or send_status = 1";

        if (!str.equals("")) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            String sql = "select * from " + wishSendTable + " where owner = "
                    + currentUserId + " and (" + str + ") order by time desc";
            wishSends = queryWishes(sql);
        }

        return wishSends;
    }

    /**
     * Finds a sent wish by n. Because n is TEXT in wish_send, the number is quoted and compared as
     * its decimal text; returns null when no row matches.
     */
    public WishSummary getWishSendByNumber(long number) {
        WishSummary result = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            Cursor cursor = db.rawQuery("select * from " + wishSendTable + " where owner = " + currentUserId + " and n = '" + number + "'", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = readWishSend(cursor);
                }
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Returns the current owner's nearby people, limited to one sex unless the app filter is 3.
     * The list is ordered by distance ascending; create_time only orders the inner query.
     */
    public List getPeopleNearbyList() {
        List nearbys = new ArrayList();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            int sexFilter = YuetaApp.getInstance().getSexFilter();
            String sql = "select * from " + peopleNearbyTable + " where owner = " + currentUserId + " order by create_time desc";
            // 3 means no filter on sex
            if (sexFilter != 3) {
                sql = "select * from " + peopleNearbyTable + " where owner = " + currentUserId + " and sex = " + sexFilter + " order by create_time desc";
            }

            Cursor cursor = db.rawQuery("select * from (" + sql + ") order by distance", null);
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < count; ++i) {
                    nearbys.add(readPeopleNearby(cursor));
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return nearbys;
    }

    /**
     * Returns the responders stored for wishId under the current owner, newest create_time first.
     * Since insertResponseData stored rank in wish_id, rows are matched on that value.
     */
    public List getResponseDataList(int wishId) {
        List datas = new ArrayList();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            Cursor cursor = db.rawQuery("select * from " + responseDataTable + " where owner = " + currentUserId + " and wish_id = " + wishId + " order by create_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < count; ++i) {
                    datas.add(readResponseData(cursor));
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return datas;
    }

    /**
     * Returns the cached page for uid, taking the first row by time descending, or null when none
     * is stored.
     */
    public UserFull getUserPage(int uid) {
        UserFull result = null;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            Cursor cursor = db.rawQuery("select * from " + userPageTable + " where owner = " + currentUserId + " and uid = " + uid + " order by time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = readUserPage(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Looks up one photo by n; n is TEXT in photo, so the number is compared as quoted text.
     * Returns null when nothing matches.
     */
    public Photo getPhoto(long number) {
        Photo result = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            Cursor cursor = db.rawQuery("select * from " + photoTable + " where owner = " + currentUserId + " and n = '" + number + "'", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = readPhoto(cursor);
                }
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Returns the current owner's photos whose send_status equals status, in table order.
     */
    public List getPhotosByStatus(int status) {
        List photos = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            Cursor cursor = db.rawQuery("select * from " + photoTable + " where send_status = " + status + " and owner = " + currentUserId, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    photos.add(readPhoto(cursor));
                }
                cursor.close();
            }
            db.close();
        }
        return photos;
    }

    /**
     * Same shape as getPeopleNearbyList for wishes: sex filter unless it is 3, newest create_time
     * in the inner query, distance ascending in the result.
     */
    public List getWishNearbyList() {
        List nearbys = new ArrayList();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            int sexFilter = YuetaApp.getInstance().getSexFilter();
            currentUserId = YuetaApp.getInstance().getLoginUid();
            String sql = "select * from " + wishNearbyTable + " where owner = " + currentUserId + " order by create_time desc";
            // 3 means no filter on sex
            if (sexFilter != 3) {
                sql = "select * from " + wishNearbyTable + " where owner = " + currentUserId + " and sex = " + sexFilter + " order by create_time desc";
            }

            Cursor cursor = db.rawQuery("select * from (" + sql + ") order by distance", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    nearbys.add(readWishNearby(cursor));
                }
                cursor.close();
            }
            db.close();
        }
        return nearbys;
    }

    /**
     * Runs caller-built SQL and maps every row with readWishSend, so the query must return
     * wish_send columns in their declared order, as select * on that table does.
     */
    public List queryWishes(String sql) {
        List wishes = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    wishes.add(readWishSend(cursor));
                }
                cursor.close();
            }
            db.close();
        }
        return wishes;
    }

    /**
     * Sets the stored distance of one contact for the current owner and logs how many rows
     * changed.
     */
    public void updateContactDistance(int uid, float distance) {
        SQLiteDatabase db = getWritableDatabase();// 创建一个数据库对象
        ContentValues values = new ContentValues();// 创建values参数
        values.put("distance", distance);

        String whereClause = String.format("%s = %s and %s = %s", "owner", YuetaApp.getInstance().getLoginUid(), "uid", uid);
        int count = db.update(contactsTable, values, whereClause, null);
        Util.logInfo("SQLiteHelper", "updated count: " + count);
    }

    /**
     * Closes the cursor, then closes the database it came from when one of the cursor-returning
     * queries recorded it. Cursors from other sources are only closed.
     */
    public void closeCursor(Cursor cursor) {
        cursor.close();
        if (cursorDatabaseMap.containsKey(cursor)) {
            SQLiteDatabase db = (SQLiteDatabase) cursorDatabaseMap.remove(cursor);
            db.close();
        }
    }

    /**
     * Deletes every row of the table named by type.getValue(), for all owners, and logs the count.
     */
    public void deleteTable(ContactType type) {
        SQLiteDatabase db = getWritableDatabase();
        int deleted = db.delete(type.getValue(), null, null);
        Util.logInfo("SQLiteHelper", "Delete contact: " + type.getValue() + " count: " + deleted);
        db.close();
    }

    /**
     * Overwrites the current owner's contact row for message.getUid() with
     * message.toContentValues(); returns true when at least one row changed. Nothing is inserted
     * when no row exists.
     */
    public boolean updateContact(Message2 message) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = message.toContentValues();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String whereClause = "owner=" + currentUserId + " and uid=" + message.getUid();
        long result = db.update(contactsTable, values, whereClause, null);
        return result > 0;
    }

    /**
     * Marks as Read only the NotRead messages of one direction exchanged with uid under the
     * current owner; returns true if any changed.
     */
    public boolean updateMessageStateByDirection(int uid, Direction direction) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues update = new ContentValues();
        update.put("state", MessageState.Read.ordinal());
        // A sent message is keyed by its receiver and a received one by its sender. For uid 42 and
        // Direction.Receive the filter reads owner = me and direction = Receive's ordinal and
        // from_uid = 42 and state = NotRead's ordinal.
        String uidKey = direction == Direction.Send ? "to_uid" : "from_uid";

        StringBuilder condition = new StringBuilder();
        condition.append("owner").append(" = ").append(YuetaApp.getInstance().getLoginUid()).append(" and ");
        condition.append("direction").append(" = ").append(direction.ordinal()).append(" and ");
        condition.append(uidKey).append(" = ").append(uid).append(" and ");
        condition.append("state").append(" = ").append(MessageState.NotRead.ordinal());

        int count = db.update(chatMessageTable, update, condition.toString(), null);
        Util.logInfo("SQLiteHelper", "update chat message state, udpate count: " + count);
        db.close();
        return count > 0;
    }

    /**
     * Uses Direction.Send, so it acts on messages the current user sent to uid, matched by to_uid.
     */
    public boolean markMessagesReadFrom(int uid) {
        return updateMessageStateByDirection(uid, Direction.Send);
    }

    /**
     * Uses Direction.Receive, so it acts on messages received from uid, matched by from_uid.
     */
    public boolean markReceivedMessagesRead(int uid) {
        return updateMessageStateByDirection(uid, Direction.Receive);
    }

    // Marks the message as failed and then removes it.
    public boolean markChatMessageSendError(long timestamp) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues update = new ContentValues();
        update.put("state", MessageState.SendError.ordinal());
        String whereClause = String.format("%s = %s and owner = %s", "n", timestamp, YuetaApp.getInstance().getLoginUid());
        int count = db.update(chatMessageTable, update, whereClause, null);
        // The delete uses the same filter as the update, so the row does not survive; the returned
        // value still reflects the update count taken before deletion.
        db.delete(chatMessageTable, whereClause, null);
        Util.logInfo("SQLiteHelper", "Mark as fail count: " + count);
        db.close();
        return count > 0;
    }

    /**
     * Flags the message with this n as SendError only while it is still in the Sending state, so a
     * message that already reached another state keeps it; returns true when a row changed.
     */
    public boolean markSendingAsError(long timestamp) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues update = new ContentValues();
        update.put("state", MessageState.SendError.ordinal());
        String whereClause = String.format("%s = %s and owner = %s and %s == %s",
                "n", timestamp,
                YuetaApp.getInstance().getLoginUid(),
                "state", MessageState.Sending.ordinal());
        int count = db.update(chatMessageTable, update, whereClause, null);
        Util.logInfo("SQLiteHelper", "Mark as fail count: " + count);
        db.close();
        return count > 0;
    }

    /**
     * Returns the current owner's contacts that have responded or are friends, newest _id first,
     * built with Message2's cursor constructor.
     */
    public List getRespondedContacts() {
        List all = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = String.format("select * from %1$s where owner = %2$s and (%3$s = %4$s or %5$s = %6$s) order by _id desc",
                contactsTable, currentUserId,
                "has_response", ReadStatus.Responsed.ordinal(),
                "is_friend", 1);
        Cursor cursor = db.rawQuery(sql, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            all.add(new Message2(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return all;
    }

    /**
     * The complement of getRespondedContacts for non-NULL values: not Responsed and is_friend 0. A
     * row with NULL has_response or is_friend shows up in neither list.
     */
    public List getNonFriendContacts() {
        List all = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = String.format("select * from %1$s where owner = %2$s and %3$s != %4$s and %5$s = %6$s order by _id desc",
                contactsTable, currentUserId,
                "has_response", ReadStatus.Responsed.ordinal(),
                "is_friend", 0);
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            all.add(new Message2(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return all;
    }

    /**
     * Returns the current owner's rows of the table named by type, already moved to the first row.
     * The connection stays open; the caller must release it through closeCursor.
     */
    public Cursor queryTable(ContactType type) {
        SQLiteDatabase db = getReadableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = String.format("select * from %1$s where owner = %2$s", type.getValue(), currentUserId);
        Cursor cursor = db.rawQuery(sql, null);
        cursorDatabaseMap.put(cursor, db);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns whether any of the current owner's chat messages references wish wid.
     */
    public boolean hasChatMessageForWish(int wid) {
        boolean hasMsgForWish = false;
        SQLiteDatabase db = getReadableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = String.format("select _id from %1$s where %2$s = %3$s and %4$s = %5$s",
                chatMessageTable,
                "owner", currentUserId,
                "wish_id", wid);
        Cursor cursor = db.rawQuery(sql, null);
        hasMsgForWish = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return hasMsgForWish;
    }

    /**
     * Returns an unpositioned cursor over the current owner's whole chat history; the caller must
     * pass it to closeCursor.
     */
    public Cursor queryAllChatMessages() {
        SQLiteDatabase db = getReadableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = String.format("select * from %1$s where owner = %2$s",
                chatMessageTable,
                currentUserId);
        Cursor cursor = db.rawQuery(sql, null);
        cursorDatabaseMap.put(cursor, db);
        return cursor;
    }

    /**
     * Counts unread received messages between the current user and friendUid in either from/to
     * order.
     */
    public int countUnreadMessagesWith(int friendUid) {
        SQLiteDatabase db = getReadableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = String.format("select _id from %1$s where owner = %2$s and "
                        + "((from_uid = %3$s and to_uid = %4$s) or (from_uid = %4$s and to_uid = %3$s)) and %5$s = %6$s and %7$s = %8$s",
                chatMessageTable,
                currentUserId,
                currentUserId, friendUid,
                "state", MessageState.NotRead.ordinal(),
                "direction", Direction.Receive.ordinal());
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns the conversation with contactUid in both directions, without ordering. The caller
     * must hand the cursor to closeCursor so its connection is closed.
     */
    public Cursor queryChatMessagesWith(int contactUid) {
        SQLiteDatabase db = getReadableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = String.format("select * from %1$s where owner = %2$s and ((from_uid = %3$s and to_uid = %4$s) or (from_uid = %4$s and to_uid = %3$s))",
                chatMessageTable,
                currentUserId,
                currentUserId, contactUid);
        Cursor cursor = db.rawQuery(sql, null);
        cursorDatabaseMap.put(cursor, db);
        return cursor;
    }

    /**
     * Returns whether the current owner has any received message still in the NotRead state.
     */
    public boolean hasUnreadReceivedMessages() {
        SQLiteDatabase db = getReadableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        StringBuilder condition = new StringBuilder();
        condition.append("select ").append("_id").append(" from ").append(chatMessageTable);
        condition.append(" where owner = ").append(currentUserId).append(" and ").append("direction").append(" == ")
                .append(Direction.Receive.ordinal());
        condition.append(" and ").append("state").append(" = ").append(MessageState.NotRead.ordinal());

        boolean hasUnread = false;
        Cursor cursor = db.rawQuery(condition.toString(), null);
        hasUnread = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return hasUnread;
    }

    /**
     * Removes every chat message from or to uid and the contact row for uid, for the current
     * owner; returns true regardless of how many rows matched.
     */
    public synchronized boolean deleteChatAndContact(int uid) {
        SQLiteDatabase db = getWritableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = "delete from " + chatMessageTable + " where from_uid = " + uid + " and owner = " + currentUserId;
        db.execSQL(sql);
        sql = "delete from " + chatMessageTable + " where to_uid = " + uid + " and owner = " + currentUserId;
        db.execSQL(sql);
        sql = "delete from " + contactsTable + " where uid = " + uid + " and owner = " + currentUserId;
        db.execSQL(sql);
        db.close();
        return true;
    }

    /**
     * Unlike deleteWishRelatedData it also clears wish_nearby and opens and closes its own
     * connection.
     */
    public synchronized boolean deleteWishRelatedRows(int wishId) {
        SQLiteDatabase db = getWritableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        db.execSQL("delete from " + wishDetailTable + " where wish_id = " + wishId + " and owner = " + currentUserId);
        db.execSQL("delete from " + wishNearbyTable + " where wish_id = " + wishId + " and owner = " + currentUserId);
        db.execSQL("delete from " + responseDataTable + " where wish_id = " + wishId + " and owner = " + currentUserId);
        db.execSQL("delete from " + commentDataTable + " where wish_id = " + wishId + " and owner = " + currentUserId);
        db.close();
        return true;
    }

    /**
     * Filters on send_status alone, so it deletes matching sent wishes of every owner.
     */
    public synchronized boolean deleteWishSendsByStatus(int status) {
        SQLiteDatabase db = getWritableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        db.execSQL("delete from " + wishSendTable + " where" + " send_status = " + status);
        db.close();
        return true;
    }

    /**
     * Deletes sent wishes whose n matches the quoted number, across owners.
     */
    public synchronized boolean deleteWishSendByNumber(long n) {
        SQLiteDatabase db = getWritableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        db.execSQL("delete from " + wishSendTable + " where n = '" + n + "'");
        db.close();
        return true;
    }

    /**
     * Empties wish_nearby for all owners.
     */
    public synchronized boolean clearWishNearby() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + wishNearbyTable);
        db.close();
        return true;
    }

    /**
     * Empties people_nearby for all owners.
     */
    public synchronized boolean clearPeopleNearby() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + peopleNearbyTable);
        db.close();
        return true;
    }

    /**
     * Runs on the caller's connection and leaves it open; returns false only for a null database.
     */
    public boolean deletePeopleNearbyByUid(SQLiteDatabase db, int uid) {
        boolean success = true;
        if (db == null) {
            success = false;
        } else {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            db.execSQL("delete from " + peopleNearbyTable + " where uid = " + uid + " and owner = " + currentUserId);
        }
        return success;
    }

    /**
     * Removes the current owner's cached page for uid, opening and closing the shared connection.
     */
    public synchronized boolean deleteUserPageByUid(int uid) {
        SQLiteDatabase db = getWritableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        db.execSQL("delete from " + userPageTable + " where uid = " + uid + " and owner = " + currentUserId);
        db.close();
        return true;
    }

    /**
     * Removes photos whose n matches the quoted number, for any owner.
     */
    public synchronized boolean deletePhoto(long n) {
        SQLiteDatabase db = getWritableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        db.execSQL("delete from " + photoTable + " where n = '" + n + "'");
        db.close();
        return true;
    }

    /**
     * Deletes by primary key only, so the id must come from a row read through readSystemMessage.
     */
    public synchronized boolean deleteSystemMessage(int id) {
        SQLiteDatabase db = getWritableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        db.execSQL("delete from " + systemMsgTable + " where _id = " + id);
        db.close();
        return true;
    }

    /**
     * Opens the shared connection, inserts through insertChatMessageRow and closes it.
     */
    public boolean insertChatMessage(ChatMessage message) {
        SQLiteDatabase db = getWritableDatabase();
        boolean success = insertChatMessageRow(db, message);
        db.close();
        return success;
    }

    /**
     * Inserts the message's ContentValues with the current owner added; returns false on a null
     * argument or when insert returns -1.
     */
    private boolean insertChatMessageRow(SQLiteDatabase db, ChatMessage message) {
        boolean inserted = false;
        if (db == null || message == null) {
            Util.logError("SQLiteHelper", "ERR insert chat message to db:" + db + " data:" + message);
        } else {
            currentUserId = YuetaApp.getInstance().getLoginUid();
            ContentValues data = message.toContentValues();
            data.put("owner", currentUserId);
            if (db.insert(chatMessageTable, null, data) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    public synchronized boolean trimPeopleNearby() {
        SQLiteDatabase db = getWritableDatabase();
        // LIMIT 20,-1 skips the 20 newest rows and selects the rest, so only 20 per owner survive.
        // For example, 35 rows are cut to 20 and 15 are deleted. The owner filter uses the
        // current login uid.
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = "delete from " + peopleNearbyTable + " where _id in(select _id from " + peopleNearbyTable + " where owner = " + currentUserId + " order by create_time desc limit 20,-1)";
        db.execSQL(sql);
        db.close();
        return true;
    }

    /**
     * The subquery has no owner filter, so the 20 newest rows by create_time are kept across all
     * owners; for example 50 rows are cut to 20.
     */
    public synchronized boolean trimWishNearby() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "delete from " + wishNearbyTable + " where _id in(select _id from " + wishNearbyTable + " order by create_time desc limit 20,-1)";
        db.execSQL(sql);
        db.close();
        return true;
    }

    /**
     * Keeps the newest maxRows chat rows by created_at for the current owner; with 10,250 rows,
     * the offset 10000 selects 250 for deletion.
     */
    private synchronized boolean trimChatMessages() {
        SQLiteDatabase db = getWritableDatabase();
        currentUserId = YuetaApp.getInstance().getLoginUid();
        String sql = "delete from " + chatMessageTable + " where _id in(select _id from " + chatMessageTable + " where owner = " + currentUserId + " order by created_at desc limit " + maxRows + ",-1)";
        db.execSQL(sql);
        db.close();
        return true;
    }

    /**
     * Each trim opens and closes its own connection, so the three run one after another without
     * sharing one.
     */
    public void trimAllTables() {       //Trim
        trimWishNearby();
        trimPeopleNearby();
        trimChatMessages();
    }

    /**
     * Empties the current owner's rows from every listed table on one connection; each listed
     * table needs an owner column for its delete to run.
     */
    public void clearAllTables() {      // Clear
        String[] tables = {wishNearbyTable, wishSendTable, peopleNearbyTable,
                wishDetailTable, responseDataTable, commentDataTable, userPageTable,
                systemMsgTable, contactsTable, chatMessageTable, "contact_follow", "contact_fans",
                "contact_friend", photoTable};

        // Set before the loop because clearWishDetailTable reads this field rather than fetching
        // the login uid.
        currentUserId = YuetaApp.getInstance().getLoginUid();
        int count = tables.length;
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < count; i++) {
            clearWishDetailTable(db, tables[i]);
        }
        db.close();
    }

    // Clears the current owner's rows of the table.
    public synchronized void clearWishDetailTable(SQLiteDatabase query_db, String tableName) {
        // Uses the caller's connection and the currentUserId field as it stands, so it must be
        // refreshed before the call.
        query_db.execSQL("delete from " + tableName + " where owner = " + currentUserId);
    }

    /**
     * Removes uid from the table named by type for every owner.
     */
    public void deleteUidFromTable(int uid, ContactType type) {
        String table = type.getValue();
        String sql = String.format("delete from %1$s where uid = %2$s", table, uid);
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Maps a wish_send row by position: _id into flags, uid from 2 through time at 17, with owner
     * at 1 skipped. Callers must pass a cursor already on a row.
     */
    public WishSummary readWishSend(Cursor cursor) {
        WishSummary wishSend = new WishSummary();
        wishSend.flags = cursor.getInt(0);
        wishSend.uid = cursor.getInt(2);
        wishSend.wishId = cursor.getInt(3);
        wishSend.imageUrl = cursor.getString(4);
        wishSend.headImg = cursor.getString(5);
        wishSend.nick = cursor.getString(6);
        wishSend.sex = cursor.getInt(7);
        wishSend.distance = cursor.getInt(8);
        wishSend.type = cursor.getInt(9);
        wishSend.content = cursor.getString(10);
        wishSend.extra = cursor.getString(11);
        wishSend.recordTime = cursor.getInt(12);
        wishSend.responseNum = cursor.getInt(13);
        wishSend.commentNum = cursor.getInt(14);

        // The TEXT n column is passed through Util.toLong to fill serialNumber.
        wishSend.serialNumber = Util.toLong(cursor.getString(15));
        wishSend.sendStatus = cursor.getInt(16);
        wishSend.time = cursor.getInt(17);
        // Derives size variants by appending a suffix to the file name through
        // Util.appendSuffixToFileName: "_120_120" and "_256_256" from imageUrl, "_64_64" from
        // headImg.
        wishSend.thumbnailUrl = Util.appendSuffixToFileName(wishSend.imageUrl, "_120_120");
        wishSend.largeImageUrl = Util.appendSuffixToFileName(wishSend.imageUrl, "_256_256");
        wishSend.avatarUrl = Util.appendSuffixToFileName(wishSend.headImg, "_64_64");
        return wishSend;
    }

    /**
     * Maps a wish_nearby row by position; that table has no send columns, so column 15 is
     * create_time.
     */
    public WishSummary readWishNearby(Cursor cursor) {
        WishSummary wishNearby = new WishSummary();
        wishNearby.flags = cursor.getInt(0);
        wishNearby.uid = cursor.getInt(2);
        wishNearby.wishId = cursor.getInt(3);
        wishNearby.imageUrl = cursor.getString(4);
        wishNearby.headImg = cursor.getString(5);
        wishNearby.nick = cursor.getString(6);
        wishNearby.sex = cursor.getInt(7);
        wishNearby.distance = cursor.getInt(8);
        wishNearby.type = cursor.getInt(9);
        wishNearby.content = cursor.getString(10);
        wishNearby.extra = cursor.getString(11);
        wishNearby.recordTime = cursor.getInt(12);
        wishNearby.responseNum = cursor.getInt(13);
        wishNearby.commentNum = cursor.getInt(14);
        // time receives create_time, the second-resolution insert time written by
        // insertWishNearbyRow.
        wishNearby.time = cursor.getInt(15);
        wishNearby.largeImageUrl = Util.appendSuffixToFileName(wishNearby.imageUrl, "_256_256");
        wishNearby.thumbnailUrl = Util.appendSuffixToFileName(wishNearby.imageUrl, "_120_120");
        wishNearby.avatarUrl = Util.appendSuffixToFileName(wishNearby.headImg, "_64_64");
        return wishNearby;
    }

    /**
     * Maps a photo row: _id into id, url at 2, url_s into thumbUrl at 3, n through Util.toLong
     * into timestamp at 4, send_status into status at 5.
     */
    public Photo readPhoto(Cursor cursor) {
        Photo photo = new Photo();
        photo.id = cursor.getInt(0);
        photo.url = cursor.getString(2);
        photo.thumbUrl = cursor.getString(3);
        photo.timestamp = Util.toLong(cursor.getString(4));
        photo.status = cursor.getInt(5);
        return photo;
    }

    /**
     * Maps user_page columns 0 to 26 in declared order, skipping owner at 1 and leaving
     * create_time at 27 unread.
     */
    public UserFull readUserPage(Cursor cursor) {
        UserFull userPage = new UserFull();
        userPage.id = cursor.getInt(0);
        userPage.uid = cursor.getInt(2);
        userPage.headImg = cursor.getString(3);
        userPage.nick = cursor.getString(4);
        userPage.birthYear = cursor.getInt(5);
        userPage.birthMonth = cursor.getInt(6);
        userPage.birthDay = cursor.getInt(7);
        userPage.device = cursor.getString(8);
        userPage.sex = cursor.getInt(9);
        userPage.time = cursor.getInt(10);
        userPage.distance = cursor.getInt(11);
        userPage.introType = cursor.getInt(12);
        userPage.introContent = cursor.getString(13);
        userPage.recordTime = cursor.getInt(14);
        userPage.industries = cursor.getString(15);
        userPage.job = cursor.getString(16);
        userPage.tag = cursor.getString(17);
        userPage.fansNum = cursor.getInt(18);
        userPage.followsNum = cursor.getInt(19);
        userPage.isFollow = cursor.getInt(20);
        userPage.isFriend = cursor.getInt(21);
        userPage.photoCount = cursor.getInt(22);
        userPage.wishCount = cursor.getInt(23);
        userPage.visitorListString = cursor.getString(24);
        userPage.extraInfo = cursor.getString(25);
        userPage.description = cursor.getString(26);

        return userPage;
    }

    /**
     * Maps response_data: wish_id at 2 goes back into rank, followed by uid, head_img, sex and
     * nick; create_time is not read.
     */
    public UserBrief readResponseData(Cursor cursor) {
        UserBrief responseData = new UserBrief();
        responseData.id = cursor.getInt(0);
        responseData.rank = cursor.getInt(2);
        responseData.uid = cursor.getInt(3);
        responseData.headImg = cursor.getString(4);
        responseData.sex = cursor.getInt(5);
        responseData.nick = cursor.getString(6);

        return responseData;
    }

    /**
     * Rebuilds the values array: _id becomes values[0] as text, and values[1] to values[12] come
     * from columns 2 to 13, the KEYS[1] to KEYS[12] columns after _id and owner.
     */
    public Comment readSystemMessage(Cursor cursor) {
        Comment systemMessage = new Comment();
        systemMessage.values[0] = cursor.getInt(0)+"";

        // Cursor position runs one ahead of the array index because owner at column 1 is skipped:
        // index 1 reads column 2 and index 12 reads column 13.
        int cursorPos = 2;
        for (int index = 1; index < 13; index++) {
            systemMessage.values[index] = cursor.getString(cursorPos);
            cursorPos ++;
        }
        return systemMessage;
    }

    /**
     * Maps people_nearby positions 0 to 17 and adds headImg64 with the "_64_64" suffix;
     * create_time is not read.
     */
    public UserProfile2 readPeopleNearby(Cursor cursor) {
        UserProfile2 peopleNearby = new UserProfile2();
        peopleNearby.id = cursor.getInt(0);
        peopleNearby.uid = cursor.getInt(2);
        peopleNearby.headImg = cursor.getString(3);
        peopleNearby.nick = cursor.getString(4);
        peopleNearby.sex = cursor.getInt(5);
        peopleNearby.age = cursor.getInt(6);
        peopleNearby.birthYear = cursor.getInt(7);
        peopleNearby.birthMonth = cursor.getInt(8);
        peopleNearby.birthDay = cursor.getInt(9);
        peopleNearby.distance = cursor.getInt(10);
        peopleNearby.time = cursor.getInt(11);
        peopleNearby.introType = cursor.getInt(12);
        peopleNearby.intro = cursor.getString(13);
        peopleNearby.recordTime = cursor.getInt(14);
        peopleNearby.industries = cursor.getString(15);
        peopleNearby.isPhoto = cursor.getInt(16);
        peopleNearby.isWish = cursor.getInt(17);
        peopleNearby.headImg64 = Util.appendSuffixToFileName(peopleNearby.headImg, "_64_64");
        return peopleNearby;
    }

    /**
     * Maps wish_detail positions 0 to 15, _id into flags; owner and create_time are skipped.
     */
    public WishDetail readWishDetail(Cursor cursor) {
        WishDetail wishDetail = new WishDetail();
        wishDetail.flags = cursor.getInt(0);
        wishDetail.uid = cursor.getInt(2);
        wishDetail.wishId = cursor.getInt(3);
        wishDetail.type = cursor.getInt(4);
        wishDetail.content = cursor.getString(5);
        wishDetail.imageUrl = cursor.getString(6);
        wishDetail.recordTime = cursor.getInt(7);
        wishDetail.headImg = cursor.getString(8);
        wishDetail.nick = cursor.getString(9);
        wishDetail.distance = cursor.getInt(10);
        wishDetail.relation = cursor.getInt(11);
        wishDetail.responseNum = cursor.getInt(12);
        wishDetail.commentNum = cursor.getInt(13);
        wishDetail.time = cursor.getInt(14);
        wishDetail.sex = cursor.getInt(15);
        return wishDetail;
    }

    /**
     * Returns the cached detail of a wish for the current owner with its responses attached, or
     * null when none is stored.
     */
    public WishDetail getWishDetail(int wishId) {
        WishDetail detail = null;
        // A wishId of 0 skips the query entirely and returns null.
        if (wishId != 0) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                currentUserId = YuetaApp.getInstance().getLoginUid();
                String sql = "select * from " + wishDetailTable + " where owner = " + currentUserId + " and wish_id = " + wishId;
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    detail = readWishDetail(cursor);
                    cursor.close();
                }
                db.close();
                // Responses are loaded after the close because getResponseDataList opens its own
                // connection; comments are left null instead of being read back.
                if (detail != null) {
                    detail.responses = getResponseDataList(wishId);
                    detail.comments = null;
                }
            }
        }
        return detail;
    }

    /**
     * Builds the system_msg schema from Comment.KEYS[1] to KEYS[12] as TEXT columns after _id and
     * owner; for example it yields "create table system_msg (_id INTEGER PRIMARY KEY
     * AUTOINCREMENT,owner TEXT ,K1 TEXT ,... K12 TEXT );". KEYS[0] is left out because _id fills
     * that slot.
     */
    public void createSystemMsgTable(SQLiteDatabase db) {
        StringBuffer query = new StringBuffer();
        query.append("create table ");
        query.append(systemMsgTable);
        query.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT ,");

        // Index 12 is the last column, so it gets no trailing comma; a comma there would make the
        // create statement fail.
        for (int i = 1; i < 13; i++) {
            if (i == 12) {
                query.append(Comment.KEYS[i]);
                query.append(" TEXT ");
            } else {
                query.append(Comment.KEYS[i]);
                query.append(" TEXT ,");
            }
        }

        query.append(");");
        String str = query.toString();
        Util.logError("CREATE_SYSTEM_MSG", "CREATE_SYSTEM_MSG:" + str);

        db.execSQL(str);
    }
}
