package com.taldatec.yueta.model;

/**
 * ChatMessage stores the ordinal in the "direction" column, so the constant order matters.
 */
public enum Direction {
	/**
	 * Outgoing message, its fields are kept under "p"
	 */
	Send,

	/**
	 * Incoming message, its fields are kept under "data"
	 */
	Receive;
}
