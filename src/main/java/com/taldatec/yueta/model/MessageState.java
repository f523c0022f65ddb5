package com.taldatec.yueta.model;

/**
 * ChatMessage stores the ordinal in the "state" column, so reordering changes stored meanings.
 */
public enum MessageState {

	/**
	 * 发送中
	 */
	Sending,
	/**
	 * 发送出错
	 */
	SendError,
	/**
	 * 未阅读
	 */
	NotRead,
	/**
	 * 已阅读
	 */
	Read,
	/**
	 * 正常
	 */
	Normal;
}
