package com.taldatec.yueta.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.yueta.R;

/**
 * Voice clip player. Status 0 standby (the clip length only), 1 loading, 2 playing (pause button and
 * progress bar), 3 paused. A tap asks actionListener to start (onInsert), pause (onPlay) or resume
 * (onClose) the clip; the end of the expand animation calls onClear, which starts playback.
 */
public class YueTaPlayer extends LinearLayout implements View.OnClickListener {
	static final int ANIM_DURATION = 200;

	public ProgressBar progressBar;
	public int status;
	/** Id of the row's wish or user, compared by PlayerController.isSamePlayer. */
	public int state;
	public String url;
	/** Clip length in ms. */
	public int audioDuration;
	public ChatActionListener actionListener;
	public boolean isAnimating;
	public int currentProgress;
	public int maxProgress;
	public int baseWidth;

	Activity activity;
	ImageView playButton;
	ProgressBar loadingBar;
	TextView timeText;

	public YueTaPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.widget_yueta_player, this);
		playButton = (ImageView) findViewById(R.id.player_button);
		loadingBar = (ProgressBar) findViewById(R.id.player_loading);
		progressBar = (ProgressBar) findViewById(R.id.player_progress);
		timeText = (TextView) findViewById(R.id.player_time);
		setOnClickListener(this);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTime(int seconds) {
		audioDuration = seconds * 1000;
		maxProgress = audioDuration;
		progressBar.setMax(audioDuration);
		timeText.setText(getContext().getString(R.string.voice_widget_time, seconds / 60, seconds % 60));
	}

	public void setWishId(int id) {
		state = id;
	}

	public void setOnYueTaPlayerListener(ChatActionListener listener) {
		actionListener = listener;
	}

	public void setStatus(int status, boolean animate) {
		setStatus(status, animate, false);
	}

	/**
	 * A silent expand does not call onClear when it ends.
	 */
	public void setStatus(int status, boolean animate, boolean silent) {
		this.status = status;
		switch (status) {
		case 0:
			if (animate && progressBar.getVisibility() == View.VISIBLE) {
				isAnimating = true;
				Animation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f);
				anim.setDuration(ANIM_DURATION);
				anim.setAnimationListener(new CollapseAnimListener(this, 0));
				progressBar.startAnimation(anim);
			} else {
				setViewVisible(0, 8, 8);
				setBtnVisible(false, 0, false);
				setBtnPlayWH(false, 0);
				setBtnPlayStandbyStatus(true);
			}
			break;
		case 1:
			setViewVisible(0, 8, 0);
			break;
		case 2:
			setBtnVisible(true, 0, animate);
			setBtnPlayWH(true, 0);
			setBtnPlayStandbyStatus(false);
			setViewVisible(0, 0, 8);
			if (animate) {
				isAnimating = true;
				Animation anim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
				anim.setDuration(ANIM_DURATION);
				anim.setAnimationListener(new ShowFadeListener(this, true, ANIM_DURATION, silent));
				progressBar.startAnimation(anim);
			}
			break;
		case 3:
			setBtnPlayStandbyStatus(true);
			break;
		}
	}

	/** Visibility of the clip length, the progress bar and the loading spinner. */
	void setViewVisible(int time, int progress, int loading) {
		timeText.setVisibility(time);
		progressBar.setVisibility(progress);
		loadingBar.setVisibility(loading);
	}

	/** The play/pause button shows only while the player is expanded. */
	void setBtnVisible(boolean visible, int position, boolean animate) {
		playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Expanded, the progress bar takes the free width of the row. */
	void setBtnPlayWH(boolean expanded, int position) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
		lp.weight = expanded ? 1 : 0;
		progressBar.setLayoutParams(lp);
	}

	/** Standby and paused show the play icon, playing shows pause. */
	void setBtnPlayStandbyStatus(boolean standby) {
		playButton.setImageResource(standby ? R.drawable.icon_control_play : R.drawable.icon_control_pause);
	}

	@Override
	public void onClick(View v) {
		if (isAnimating || actionListener == null) {
			return;
		}
		switch (status) {
		case 0:
			actionListener.onInsert(url);
			break;
		case 2:
			actionListener.onPlay();
			setStatus(3, false);
			break;
		case 3:
			actionListener.onClose();
			setStatus(2, false);
			break;
		}
	}
}
