/*
 * Forwards DragAbleLayout page changes to the emotion panel so its page dots follow the visible
 * page.
 */
package com.taldatec.widget;

class ScreenChangeListener implements OnScreenChangedListener {
	final EmotionPanel panel;

	ScreenChangeListener(EmotionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onScreenChanged(int screen) {
		panel.updatePageMark(screen);
	}
}
