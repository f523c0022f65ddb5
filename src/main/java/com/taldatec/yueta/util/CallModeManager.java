/*
 * Keeps one shared instance that switches the audio mode when the proximity sensor reports a
 * change. The first getInstance call builds it and takes the audio manager, the sensor manager and
 * the default proximity sensor from its context; later calls return that instance and ignore their
 * context. setListening(true) registers a ProximityListener at the fastest rate and
 * setListening(false) unregisters it. The listener reads TAG and audioManager back from this
 * manager.
 */
package com.taldatec.yueta.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

/**
 * handle call mode about phone
 */

public class CallModeManager {

    final String TAG = "CallMode";
    Context context;
    SensorManager sensorManager;
    AudioManager audioManager;
    Sensor proximitySensor;
    static CallModeManager instance;
    SensorEventListener sensorListener = new ProximityListener(this);

    /**
     * With a null context only an error is logged and every service field stays null, so a later
     * setListening call throws a NullPointerException.
     */
    public CallModeManager(Context context) {
        if (context == null) {
            Util.logError(TAG, "ERR context == null!");
        } else {
            this.context = context;
            audioManager = (AudioManager) this.context
                    .getSystemService(Context.AUDIO_SERVICE);
            sensorManager = (SensorManager) this.context
                    .getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    public static CallModeManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallModeManager(context);
            return instance;
        } else {
            return instance;
        }
    }

    public void setListening(boolean isListening) {
        if (isListening) {
            sensorManager.registerListener(sensorListener, proximitySensor,
                    sensorManager.SENSOR_DELAY_FASTEST);
        } else {
            sensorManager.unregisterListener(sensorListener);
        }
    }

}
