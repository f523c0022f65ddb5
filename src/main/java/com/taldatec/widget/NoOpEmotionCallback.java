/*
 * Callback whose methods do nothing, used by EmotionPanel whenever no listener is set.
 */
package com.taldatec.widget;

final class NoOpEmotionCallback implements EmotionCallback {
	@Override
	public void onEmotionSelected(String str) {

	}

	@Override
	public void onSend() {
	}
}
