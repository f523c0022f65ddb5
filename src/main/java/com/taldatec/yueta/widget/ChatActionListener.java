/*
 * Callbacks for player actions; AnimationFinishListener fires onClear unless silent.
 */
package com.taldatec.yueta.widget;

public interface ChatActionListener {
	void onClear();
	void onPlay();
	void onClose();
	void onInsert(String str);
}
