/*
 * Tabs of the contact pager, where each ordinal equals its page index.
 */
package com.taldatec.yueta.contact;

enum ContactTab {
	Latest,
	Other
}
