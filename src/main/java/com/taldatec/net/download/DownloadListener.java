package com.taldatec.net.download;

/**
 * DownloadListener is used to illustrate the status of a download task Usage:
 * Add DownloadListener s to a DownloadTask, they will be
 * automatically notified and the related callbacks will be called when the
 * download result comes out
 * 
 */
public interface DownloadListener {
	/**
	 * Called when the image download successfully
	 * 
	 * @param bytes
	 *            The data of that image if you need
	 */
	void onSuccess(String u, byte[] bytes);

	/**
	 * Called when the image download failed
	 * 
	 * @param e
	 *            The reason of that failure if you need
	 */
	void onError(String u, Exception e);
}
