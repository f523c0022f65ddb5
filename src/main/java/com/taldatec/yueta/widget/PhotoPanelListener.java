package com.taldatec.yueta.widget;

/**
 * Moves the profile photo panel down (expanded) or up (collapsed).
 */
public interface PhotoPanelListener {
	void onPanelDown();
	void onPanelUp();
}
