/*
 * Runnable whose run calls saveToFile on the given VoiceWithBtnWidget.
 */
package com.taldatec.yueta.widget;

class SaveRecordingRunnable implements Runnable {
	final VoiceWithBtnWidget widget;

	SaveRecordingRunnable(VoiceWithBtnWidget widget) {
		this.widget = widget;
	}

	@Override
	public void run() {
		widget.saveToFile();
	}
}
