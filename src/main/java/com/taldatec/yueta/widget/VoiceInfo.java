/*
 * A mutable record of one voice clip; reset sets filePath to an empty string rather than null.
 */
package com.taldatec.yueta.widget;

public class VoiceInfo{
	public int seconds;
	public int status;
	public int audioDuration;
	public String filePath;
	public int state;
	
	public void reset(){
		seconds = 0;
		status = 0;
		audioDuration = 0;
		filePath = "";
		state = 0;
	}
}
