/*
 * Three kinds of contact list, each carrying a fixed string that getValue returns.
 */
package com.taldatec.yueta.contact2;

public enum ContactType {
	Follow("contact_follow"),
	Fans("contact_fans"),
	Friend("contact_friend");
	private String value;

	private ContactType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
