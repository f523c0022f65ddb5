// Stand-in for the image library's Settings: highQuality picks the larger, scaled compression (off by default).
package com.image.lib.core;

public class Settings {
	public static boolean highQuality;
}
