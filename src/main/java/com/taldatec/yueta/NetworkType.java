package com.taldatec.yueta;

public enum NetworkType {
	Type1xRTT, Tel2G, Edge, EHRPD, Tel3G, Type2G, HSPA, HSPAP, HSUPA, IDEN, LTE, Com3G, Unknown, NotConnected, Wifi
}
