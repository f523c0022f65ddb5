package com.taldatec.yueta.model;

import com.taldatec.yueta.util.BitmapCache;

/**
 * An image to load for a view: its url, the size to decode it at and whether to round it.
 */
public class ImageRequest {
	public String url;
	public float width;
	public float height;
	public boolean rounded;
	/** key of the decoded bitmap in BitmapCache */
	public String viewKey;

	public ImageRequest(float width, float height, String url, boolean rounded) {
		this.width = width;
		this.height = height;
		this.url = url;
		this.rounded = rounded;
		this.viewKey = BitmapCache.viewKey(url, (int) width, (int) height);
	}
}
