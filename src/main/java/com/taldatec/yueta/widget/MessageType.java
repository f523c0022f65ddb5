/*
 * Two message kinds, Text and Audio, with no further data.
 */
package com.taldatec.yueta.widget;

public enum MessageType {
	Text, Audio
}
