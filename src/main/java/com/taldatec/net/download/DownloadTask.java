package com.taldatec.net.download;

import com.taldatec.net.HttpDownloader;
import com.taldatec.net.ProgressListener;
import com.taldatec.yueta.model.ImageRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Each task is its own Thread and can start only once. The worker calls execute only on tasks that
 * are neither alive nor finished.
 */
public class DownloadTask extends Thread {

	private ProgressListener progressListener = new ProgressForwarder(this);

	/**
	 * Constructor with url
	 * 
	 * @param u
	 *            The url needed to download
	 */
	public DownloadTask(String u, ImageRequest request) {
		url = u;
		this.request = request;
	}

	protected ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

	/**
	 * The url that the task wants to download
	 */
	private String url = null;

	public ImageRequest request = null;

	/**
	 * The connection to the url
	 */
	private HttpURLConnection connection = null;

	/**
	 * download finished
	 */
	private boolean finished = false;

	/**
	 * Called once the task is added to some DownloadWorker
	 */
	protected void onStart() {
	}

	/**
	 * Called while the task is downloading
	 * 
	 * @param total
	 *            size downloaded so far
	 * @param remain
	 *            total data size
	 */
	public void onProgress(int total, int remain) {
	}

	/**
	 * Listeners added after finishing are ignored, since nothing would call them.
	 */
	public void addListener(DownloadListener listener) {
		if (this.isFinished()) {
			return;
		}
		if (listener != null) {
			listeners.add(listener);
		}
	}

	protected void onFinish(String u, byte[] bytes) {
		notifyListeners(url, bytes);
	}

	private void notifyError(String u, Exception e) {
		for (DownloadListener li : listeners) {
			li.onError(u, e);
		}
	}

	public void execute() {
		if (isFinished()) {
			return;
		}
		this.setPriority(NORM_PRIORITY);
		this.start();
	}

	protected void notifyListeners(String u, byte[] bytes) {
		for (DownloadListener li : listeners) {
			li.onSuccess(u, bytes);
		}
	}

	/**
	 * Get the download URL of this task
	 * 
	 * @return The URL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Is the this task finished
	 * 
	 * @return true if the task already finished otherwise false
	 */
	public boolean isFinished() {
		return this.finished;
	}

	public void markFinished() {
		this.finished = true;
	}

	/**
	 * Entry point of the running task.
	 */
	@Override
	public void run() {

		// A cache hit may already have marked the task finished before the thread starts.
		if (isFinished()) {
			return;
		}

		byte[] data = null;

		try {
			connection = HttpDownloader.openConnection2(url);
			data = new HttpDownloader().download(connection, progressListener);
			connection.disconnect();
			connection = null;
			// Runs only after the download and disconnect succeed. An exception thrown by a
			// listener here also ends up in notifyError.
			onFinish(this.url, data);
		} catch (Exception e) {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			notifyError(url, e);
		}
		// Set on both success and failure, so the worker removes the task either way.
		finished = true;
	}
}
