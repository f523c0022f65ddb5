package com.taldatec.net.download;

import java.util.ArrayList;

/**
 * A worker thread that runs its queued download tasks one at a time
 * 
 */
public class DownloadWorker extends Thread {
	private boolean running = true;
	private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();

	private boolean exitWhenIdle = false;

	public DownloadWorker() {
		this(false);
	}

	public DownloadWorker(boolean exitWhenIdle) {
		this.exitWhenIdle = exitWhenIdle;
	}

	private void pause() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
	}

	/**
	 * Add a task the the queue of this worker
	 * 
	 * @param task
	 *            The task you want to add
	 */
	public void addTask(DownloadTask task) {
		// At most 128 queued tasks. Extras are dropped silently and never get onStart.
		boolean added;
		synchronized (tasks) {
			added = task != null && tasks.size() < 128;
			if (added) {
				tasks.add(task);
			}
		}
		if (added) {
			task.onStart();
		}
	}

	/**
	 * Entry point of this thread
	 */
	@Override
	public void run() {
		// Polls every 100 ms and never runs more than one task thread at a time.
		while (running) {
			DownloadTask[] taskArr;
			synchronized (tasks) {
				taskArr = tasks.toArray(new DownloadTask[tasks.size()]);
			}
			ArrayList<DownloadTask> runnables = new ArrayList<DownloadTask>();
			int aliveCount = 0;
			for (int i = 0; i < taskArr.length; i++) {
				DownloadTask task = taskArr[i];
				if (task.isAlive())	{
					++aliveCount;
				} else if (task.isFinished()) {
					synchronized (tasks) {
						tasks.remove(task);
					}
				} else {
					runnables.add(task);
				}
			}
			// Only a worker built with exitWhenIdle ends. Others poll for the life of the process.
			if (aliveCount == 0 && runnables.size() == 0 && exitWhenIdle) { break; }
			if (aliveCount < 1 && runnables.size() > 0) {
				// len is min(1 - aliveCount, runnables.size()), so with no live task it is 1.
				for (int i = 0, len = 1 - aliveCount < runnables.size() ? (1 - aliveCount) : runnables.size(); i < len; i++) {
					runnables.get(i).execute();
				}
			}
			pause();
		}
	}

	@Override
	public synchronized void start() {
		this.setPriority(NORM_PRIORITY - 4);
		super.start();
	}
}
