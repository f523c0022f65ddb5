/*
 * Receives what the emotion panel reports: a selected face's tag string, or a send press.
 */
package com.taldatec.widget;

public interface EmotionCallback {
	public void onEmotionSelected(String str);

	public void onSend();
}
