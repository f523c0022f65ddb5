/*
 * Download task that first looks up cached bytes for its URL. A hit notifies listeners and marks
 * the task finished instead of downloading. Downloaded bytes are cached only when the task has no
 * image request.
 */
package com.taldatec.net.download;

import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.util.BitmapCache;

public class CachedDownloadTask extends DownloadTask {
	public CachedDownloadTask(String u, ImageRequest request) { super(u, request); }
	@Override
	protected void onStart() { if (!tryLoadFromCache()) { super.onStart(); } }
	@Override
	protected void onFinish(String u, byte[] b) {
		 if (request == null) {BitmapCache.putBytes(u, b);}
		 super.onFinish(u, b);
	}
	@Override
	public void execute() { if (!tryLoadFromCache()) { super.execute(); } }
	public boolean tryLoadFromCache() {
		byte[] data = BitmapCache.getCachedBytes(getUrl());
		boolean existed = data != null;
		if (existed) {
			notifyListeners(getUrl(), data);
			markFinished();
		}
		return existed;
	}
}
