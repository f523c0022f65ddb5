/*
 * Toggles the recorder from the control button according to the Integer tag on the clicked view.
 * Tag 2 pauses the recorder and shows the play icon. Tags 3 and 1 both resume it and show the
 * pause icon. A null tag or any other value does nothing.
 */
package com.taldatec.yueta.widget;

import android.view.View;

import com.taldatec.yueta.R;
import com.taldatec.yueta.util.Util;

class ControlButtonClickListener implements View.OnClickListener {
final VoiceWidgetBase widget;

ControlButtonClickListener(VoiceWidgetBase voiceWidget) {
    widget = voiceWidget;
}

@Override
public void onClick(View v) {
    Util.logError("", "control setOnClickListener onClick:"
            +
            v.getTag());
    // Nothing here changes the tag, so the code that owns the recorder state must update it for
    // the next click to act differently.
    if (v.getTag() != null) {
        if (((Integer) v.getTag()).intValue() == 2) {

            widget.recorder.pause();
            widget.controlButton
                    .setImageResource(R.drawable.icon_control_play);
            Util.logError("", "mRecorder.pause();");
        } else if (((Integer) v.getTag()).intValue() == 3) {

            Util.logError("", "mRecorder.resume();");
            widget.recorder.resume();
            widget.controlButton
                    .setImageResource(R.drawable.icon_control_pause);
        } else if (((Integer) v.getTag()).intValue() == 1) {

            Util.logError("", "mRecorder.Play();");
            widget.recorder.resume();
            widget.controlButton
                    .setImageResource(R.drawable.icon_control_pause);
        }
    }
}
}
