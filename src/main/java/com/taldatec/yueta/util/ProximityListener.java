/*
 * Sets the manager's AudioManager to MODE_IN_CALL or MODE_NORMAL from proximity readings and logs
 * each change under the manager's tag.
 */
package com.taldatec.yueta.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;

class ProximityListener implements SensorEventListener {

    final CallModeManager manager;

    ProximityListener(CallModeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Util.logInfo(manager.TAG, "onAccuracyChanged:" + accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float[] its = event.values;
        // Only a first value of exactly 0 counts as near; any other reading, such as 5.0, is
        // treated as far and restores normal mode.
        if (its != null && its[0] == 0.0) {// 贴近手机
            Util.logInfo(manager.TAG, "onSensorChanged: hand in");
            manager.audioManager.setMode(AudioManager.MODE_IN_CALL);
        } else {// 离开手机
            Util.logInfo(manager.TAG, "onSensorChanged: hand out :" + its[0]);
            manager.audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

}
