/*
 * Message content kinds; ofIndex maps a 0-based index to a kind and returns Text for any index out
 * of range.
 */
package com.taldatec.yueta.model;

public enum ContentType {
	Text, Picture, Audio, Location;

	public static ContentType ofIndex(int index) {
		if (index >= 0 && index < values().length) {
			return values()[index];
		}
		return Text;
	}
}
