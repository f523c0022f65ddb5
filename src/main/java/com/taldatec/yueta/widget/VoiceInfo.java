package com.taldatec.yueta.widget;

public class VoiceInfo{
	public int seconds;
	public int maxSeconds;
	public int position;
	public String filePath;
	public int state;
	
	/**
	 * Clears every field; filePath becomes an empty string rather than null.
	 */
	public void reset(){
		seconds = 0;
		maxSeconds = 0;
		position = 0;
		filePath = "";
		state = 0;
	}
}
