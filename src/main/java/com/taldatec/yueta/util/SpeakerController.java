/*
 * Wraps the system AudioManager: the constructor switches audio to communication mode, and
 * setSpeakerOn logs "on" or "off" and then turns the speakerphone on or off to match.
 */
package com.taldatec.yueta.util;

import android.content.Context;

public class SpeakerController {
    private android.media.AudioManager audioManager;
    public SpeakerController(Context context) {
        audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
    }
  
    public void setSpeakerOn(boolean on) {
        if (on) {
            Util.logError("", "on");
            audioManager.setSpeakerphoneOn(on);
        } else {
            Util.logError("", "off");
            audioManager.setSpeakerphoneOn(on);
        }
    }
}
