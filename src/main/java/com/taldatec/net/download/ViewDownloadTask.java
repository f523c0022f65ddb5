/*
 * Cached download task that reports its result to the given view handler through a listener
 * attached at construction.
 */
package com.taldatec.net.download;

import com.taldatec.yueta.model.ImageRequest;

public class ViewDownloadTask extends CachedDownloadTask {
	public ViewDownloadTask(String u, ImageRequest request, ImageViewHandler h) {
		super(u, request);
		this.handler = h;
		this.addListener(new ViewDownloadListener(this));
	}

	ImageViewHandler handler;
}
