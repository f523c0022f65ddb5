package com.taldatec.yueta.widget;

/**
 * Restarts the recorder on its own thread; the recording can then be played from the control
 * button, whose states timerHandler shows.
 */
class RecordRunnable implements Runnable {
	final VoiceWithBtnWidget widget;

	RecordRunnable(VoiceWithBtnWidget widget) {
		this.widget = widget;
	}

	@Override
	public void run() {
		widget.recorder.addListener(widget.timerHandler);
		widget.recorder.stop();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		widget.recorder.start();
	}
}
