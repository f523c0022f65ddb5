/*
 * Chat widget callbacks: five must be implemented; onProgress, onSeek and onWarning do nothing by
 * default.
 */
package com.taldatec.yueta.widget;

public abstract class ChatWidgetCallback {

	public abstract void onResult(String fileName);
	public abstract void onError(String errorMessage);
	public abstract void onMessage(String message);
	public abstract void onStop();
	public abstract void onMessageAt(String message, int time);
	
	/**
	 * HeightUpdateTask uses this hook to report the emotion panel's height, not playback progress.
	 */
	public void onProgress(int progress) {
		
	}
	
	public void onSeek(int time) {
		
	}
	
	public void onWarning(String message) {
		
	}
}
