/*
 * Keeps one download worker per tag, creating and starting it on first use, and queues each task
 * on the worker for its tag.
 */
package com.taldatec.net.download;

import java.util.WeakHashMap;

public class DownloadManager {
	private static DownloadManager instance;
	/**
	 * Weak keys: an entry is dropped once its tag is no longer strongly referenced.
	 */
	private WeakHashMap queues = new WeakHashMap();

	private DownloadWorker getQueue(Object tag) {
		// tasks without a tag share one global worker
		if (tag == null) { tag = "global_queue"; }
		DownloadWorker queue =(DownloadWorker) queues.get(tag);
		if (queue == null) {
			queue = new DownloadWorker(false);
			queues.put(tag, queue);
			queue.start();
		}
		return queue;
	}

	private DownloadManager() {}

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void enqueue(Object tag, DownloadTask task) {
		DownloadWorker queue = getQueue(tag);
		if (queue == null) {
			queue = new DownloadWorker(true);
			queues.put(tag, queue);
		}
		queue.addTask(task);
	}
}
