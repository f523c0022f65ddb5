package com.taldatec.yueta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of the press-and-hold voice widgets: the views both layouts share and the recorder. The
 * subclass inflates its layout into this view in initLayout(), called from the constructor.
 */
public abstract class VoiceWidgetBase extends LinearLayout {

	Context context;
	RelativeLayout voiceLayout;
	TextView topHomeBtnText;
	View wishingTrash;
	TextView recordTimeText;// 录音时间
	ImageView controlButton;// 播放录音的按钮
	VoiceRecorder recorder;

	public VoiceWidgetBase(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
		initLayout();
	}

	public VoiceWidgetBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		initLayout();
	}

	protected abstract void initLayout();

	void initMarkView(View parent, int id) {
		recordTimeText = (TextView) parent.findViewById(id);
	}

	void initRecorder() {
		recorder = new VoiceRecorder();
	}

	/**
	 * Stops recording and its timer; the recorded data is kept.
	 */
	void resetRecording() {
		recorder.stop();
	}
}
