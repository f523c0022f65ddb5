/*
 * Message sources; ofIndex returns Friend for any index outside the constants.
 */
package com.taldatec.yueta.model;

public enum Gateway {
	Friend, Wish;

	public static Gateway ofIndex(int value) {
		if (value >= 0 && value < values().length) {
			return values()[value];
		}
		return Friend;
	}
}
