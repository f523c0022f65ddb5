/*
 * Mutable pair of strings that start empty rather than null.
 */
package com.taldatec.yueta.model;

public class KeyValue {
	public String key;
	public String value;

	public KeyValue() {
		this.key = "";
		this.value = "";
	}
}
