/*
 * Restarts the recorder by stopping it, waiting 200 ms and starting it again.
 */
package com.taldatec.yueta.widget;

class RecorderRestartTask implements Runnable {
final VoiceWidgetBase widget;

RecorderRestartTask(VoiceWidgetBase widget) {
    this.widget = widget;
}

@Override
public void run() {
    widget.recorder.stop();
    try {
        // The sleep blocks whichever thread runs this task, and start still runs if the sleep is
        // interrupted.
        Thread.sleep(200);
    } catch (InterruptedException e) {
        e.printStackTrace();
    }
    widget.recorder.start();
}
}
