/*
 * Represents one chat message as a MsgValues map. Its message fields live in a nested map chosen
 * by direction: "p" for Send and "data" for Receive. The values _id and n sit on the top level,
 * and direction and state are plain Java fields. A message can come from a database Cursor row,
 * from a copy of another MsgValues, or from an empty construction, and toContentValues maps it
 * back to the same column names. Direction must be set before any field setter or getter runs,
 * because getOrCreateData switches on it and a switch on a null enum throws NullPointerException.
 */
package com.taldatec.yueta.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ChatMessage extends MsgValues {

	private Direction direction;
	private MessageState state = MessageState.Normal;

	public ChatMessage(Direction direction) {
		if (direction == null) {
			throw new NullPointerException();
		}
		setDirection(direction);
	}

	public ChatMessage(MsgValues values) {
		super(values);
		// Only a ChatMessage source brings direction and state with it; any other MsgValues leaves
		// direction null, so setDirection must be called before message fields are touched.
		if (values instanceof ChatMessage) {
			ChatMessage chatMessage = (ChatMessage) values;
			setDirection(chatMessage.direction);
			setState(chatMessage.getState());
		}
	}

	public ChatMessage(Cursor c) {
		int index;
		// Direction is read before the column loop because every setter below writes into the
		// nested map that direction selects.
		index = c.getColumnIndex("direction");
		setDirection(Direction.values()[c.getInt(index)]);
		for (int i = 0; i < c.getColumnCount(); i++) {
			String columnName = c.getColumnName(i);
			if (columnName.equals("_id")) {
				setId(c.getLong(i));
			} else if (columnName.equals("content")) {
				setContent(c.getString(i));
			} else if (columnName.equals("from_uid")) {
				setFromUid(c.getLong(i));
			} else if (columnName.equals("msg_type")) {
				// msg_type is stored as ordinal plus one: a stored 3 gives index 2, which is
				// Audio, and a stored 0 gives -1, which ofIndex turns into Text.
				setContentType(ContentType.ofIndex(c.getInt(i) - 1));
			} else if (columnName.equals("record_time")) {
				setRecordTime(c.getInt(i));
			} else if (columnName.equals("n")) {
				setSequence(c.getLong(i));
			} else if (columnName.equals("state")) {
				// state is stored as a raw ordinal, so a value outside 0..4 throws
				// ArrayIndexOutOfBoundsException.
				setState(MessageState.values()[c.getInt(i)]);
			} else if (columnName.equals("to_uid")) {
				setToUid(c.getLong(i));
			} else if (columnName.equals("gateway")) {
				setGateway(Gateway.ofIndex(c.getInt(i) - 1));
			} else if (columnName.equals("wish_id")) {
				setWishId(c.getInt(i));
			} else if (columnName.equals("created_at")) {
				setCreatedAt(c.getInt(i));
			} else if (columnName.equals("nick")) {
				setNick(c.getString(i));
			} else if (columnName.equals("head_img")) {
				setHeadImg(c.getString(i));
			} else if (columnName.equals("sex")) {
				setSex(Gender.fromOrdinal(c.getInt(i) - 1));
			} else if (columnName.equals("distance")) {
				setDistance((float)c.getFloat(i));
			} else if (columnName.equals("relation")) {
				// Only 1 counts as true; any other stored number gives false.
				setRelation(c.getInt(i) == 1 ? true : false );
			}
		}
	}

	/**
	 * With create false nothing is added, so callers passing false must handle a null map, as
	 * getValue2 does.
	 */
	private MsgValues getOrCreateData(boolean create) {
		MsgValues map = null;
		switch (direction) {
		case Send:
			if (create && !containsKey("p")) {
				putMap("p", new MsgValues());
			}
			map = this.getMap("p");
			break;
		case Receive:
			if (create && !containsKey("data")) {
				putMap("data", new MsgValues());
			}
			map = this.getMap("data");
			break;
		}
		return map;
	}

	protected Object getValue2(String key, Class valueType, Object defaultValue) {
		// Returns null instead of defaultValue when the nested map is absent, so the primitive
		// getters below rely on some setter having created that map first.
		MsgValues data = getOrCreateData(false);
		return data != null ? data.getValue(key, valueType, defaultValue) : null;
	}

	public void setDistance(float value) {
		getOrCreateData(true).put("distance", (Float)value);
	}

	public void setRecordTime(int value) {
		getOrCreateData(true).putInteger("record_time", value );
	}

	public void setId(long value) {
		putLong("_id", value);
	}

	public void setContentType(ContentType value) {
		// A null type removes the key, so getContentType falls back to its default of 1, which
		// decodes to Text.
		if(value != null){
			getOrCreateData(true).putInteger("msg_type", value.ordinal() + 1);
		}else{
			getOrCreateData(true).remove("msg_type");
		}
	}

	public void setDirection(Direction value) {
		this.direction = value;
	}

	public void setGateway(Gateway value) {
		if(value != null){
			getOrCreateData(true).putInteger("gateway", value.ordinal() + 1);
		}else{
			getOrCreateData(true).remove("gateway");
		}
	}

	public void setState(MessageState value){
		this.state = value;
	}

	public void setSex(Gender value) {
		// value must be non-null, because unlike setContentType and setGateway this setter has no
		// null branch.
		getOrCreateData(true).putInteger("sex", (value.ordinal()+1));
	}

	public void setContent(String value) {
		getOrCreateData(true).putString("content", value);
	}

	public void setRelation(boolean value) {
		// Stores 1 for true and 231 for false; isRelation treats only 1 as true and also defaults
		// to 231 when the key is missing.
		getOrCreateData(true).putInteger("relation", value ? 1 : 231);
	}

	/**
	 * This encoding must mirror the Cursor constructor: msg_type, gateway and sex as ordinal plus
	 * one, direction and state as raw ordinals, and relation as 1 or 0. _id is not written.
	 */
	public ContentValues toContentValues(){
		ContentValues values = new ContentValues();
		values.put("content", getContent());
		values.put("from_uid", getFromUid());
		values.put("to_uid", getToUid());
		values.put("n", getSequence());
		values.put("msg_type", getContentType().ordinal() + 1);
		values.put("record_time", getRecordTime());
		values.put("direction", getDirection().ordinal());
		values.put("state", getState().ordinal());
		values.put("gateway", getGateway().ordinal() + 1);
		values.put("wish_id", getWishId());
		values.put("created_at", getCreatedAt());
		values.put("nick", getNick());
		values.put("head_img", getHeadImg());
		values.put("sex", getSex().ordinal() + 1);
		values.put("distance", getDistance());
		values.put("relation", isRelation() ? 1 : 0);
		return values;
	}

	public void setWishId(int value) {
		// Zero and negative ids remove the key, so getWishId then returns its default of -1.
		if(value > 0){
			getOrCreateData(true).putInteger("wish_id", value );
		}else{
			getOrCreateData(true).remove("wish_id");
		}
	}

	public void setFromUid(long value) {
		getOrCreateData(true).putLong("from_uid", value );
	}

	public void setNick(String value) {
		getOrCreateData(true).putString("nick", value);
	}

	public void setCreatedAt(int value) {
		getOrCreateData(true).putInteger("created_at", value );
	}

	public void setToUid(long value) {
		getOrCreateData(true).putLong("to_uid", value );
	}

	public void setHeadImg(String value) {
		getOrCreateData(true).putString("head_img", value);
    }

	public String getContent() {
		return (String) getValue2("content", String.class, null);
	}

	public long getFromUid() {
		return (Long) getValue2("from_uid", Long.class, (long) 0);
	}

	public long getToUid() {
		return (Long) getValue2("to_uid", Long.class, (long) 0);
	}

	public ContentType getContentType() {
		// Subtracts one to undo the stored ordinal plus one; an absent key defaults to 1, which
		// yields index 0.
		int contentType = (Integer) getValue2("msg_type", Integer.class, 1) - 1;
		return ContentType.ofIndex(contentType);
	}

	public int getRecordTime() {
		return (Integer) getValue2("record_time", Integer.class, 0);
	}

	public Direction getDirection() {
		return direction;
	}

	public MessageState getState() {
		return state;
	}

	public Gateway getGateway() {
		int gateway = (Integer) getValue2("gateway", Integer.class, 1) - 1;
		return Gateway.ofIndex(gateway);
	}

	public int getWishId() {
		return (Integer) getValue2("wish_id", Integer.class, -1);
	}

	public String getNick() {
		return (String) getValue2("nick", String.class, null);
	}

	public String getHeadImg() {
		return (String) getValue2("head_img", String.class, null);
	}

	public Gender getSex() {
		int sex = (Integer) getValue2("sex", Integer.class, 1) - 1;
		return Gender.fromOrdinal(sex);
	}

	public int getDistance() {
		return (Integer) getValue2("distance", Integer.class, 0);
	}

	public int getCreatedAt() {
		return (Integer) getValue2("created_at", Integer.class, 0);
	}

	public boolean isRelation() {
		return ((Integer) getValue2("relation", Integer.class, (Integer) 231) == 1) ? true : false;
	}

	@Override
	public void setSequence(long value) {
		putLong("n", value);
	}
}
