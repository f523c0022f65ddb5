package com.taldatec.yueta.widget;

/**
 * Told by VoiceWithBtnWidget when a recording starts and when one is ready.
 */
public interface RecordCallback {
	void onRecordStart();
	void onRecordFinish();
}
