package com.taldatec.net;

/**
 * Progress listener can be used to check how much data is downloaded
 */
public interface ProgressListener {
	/**
	 * 
	 * @param total
	 *            the count that has been transferred so far
	 * @param remain
	 *            the total data count as reported by the connection
	 */
	void onProgress(int total, int remain);
}
