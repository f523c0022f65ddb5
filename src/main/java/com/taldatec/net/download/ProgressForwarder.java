/*
 * Passes each progress report from the downloader straight to the owning task's onProgress method.
 */
package com.taldatec.net.download;

import com.taldatec.net.ProgressListener;

class ProgressForwarder implements ProgressListener {
	final DownloadTask task;

	ProgressForwarder(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(int total, int remain) {
		task.onProgress(total, remain);
	}
}
