package com.taldatec.yueta.widget;

/**
 * Loads a recording into the recorder and plays it.
 */
class PlayAudioRunnable implements Runnable {
	final VoiceWithBtnWidget widget;
	final byte[] data;

	PlayAudioRunnable(VoiceWithBtnWidget widget, byte[] data) {
		this.widget = widget;
		this.data = data;
	}

	@Override
	public void run() {
		widget.recorder.addListener(widget.timerHandler);
		widget.recorder.setData(data);
		widget.recorder.resume();
	}
}
