package com.taldatec.yueta.home;

/**
 * Steps the completeness figure from one value to another, one percent every 20 ms, through
 * activity.progressHandler.
 */
class CompletionAnimationThread extends Thread {

	final HomeActivity activity;
	final int from;
	final int to;

	CompletionAnimationThread(HomeActivity activity, int from, int to) {
		this.activity = activity;
		this.from = from;
		this.to = to;
	}

	@Override
	public void run() {
		int step = from <= to ? 1 : -1;
		int value = from;
		while (true) {
			activity.progressHandler.sendEmptyMessage(value);
			if (value == to) {
				break;
			}
			value += step;
			try {
				sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
