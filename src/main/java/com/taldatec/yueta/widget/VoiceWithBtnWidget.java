/*
 * A press-and-hold voice recorder with a playback bar, driven by a touch state machine in
 * onTouchEvent that calls setState. Pressing the record button starts recording, and dragging off
 * it reveals lock and trash targets. Releasing over lock keeps recording until the button is
 * tapped, releasing over trash discards, and releasing elsewhere finishes through showdata.
 * showdata saves takes of two seconds or more and notifies the RecordCallback. beginRecording
 * instead shows an existing recording and loads its audio from BitmapCache or a download. The
 * recorder, playback and several views come from VoiceWidgetBase.
 */
package com.taldatec.yueta.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.yueta.R;

import com.taldatec.net.download.CachedDownloadTask;
import com.taldatec.net.download.DownloadListener;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;

import java.io.File;
import java.io.IOException;

public class VoiceWithBtnWidget extends VoiceWidgetBase{
	
	/**
	 * The numeric order matters. onTouchEvent treats 2 to 6 (initRecord to upToTrashBtn) as
	 * finger-down recording states, and 2 to 4 as the states where lifting the finger finishes the
	 * recording.
	 */
	private final static int noRecord = 1;
	private final static int initRecord = 2;
	private final static int resetRecord = 3;
	private final static int showLockLayout = 4;
	private final static int upToLockBtn = 5;
	private final static int upToTrashBtn = 6;
	private final static int gradientRecord = 7;
	private final static int delRecord = 8;
	private final static int clickRecord = 9;
	private final static int showdata = 10;
	

	private View topLayout,voiceControlLayout,lockLayout,bottomLayout;
	private RelativeLayout voiceBtn;
	private TextView voiceBtnText;// 录音的文字提示
	private ImageView voiceBtnImage;// 录音的图标
	TextView voiceTimeText;// 录音时间
	private View lockBtn;// 锁定按钮
	private View trashBtn;// 删除按钮
	private ImageView lockIcon;// 锁定按钮的图标
	private ImageView trashIcon;// 删除按钮的图标
	ProgressBar progressBar;// 播放时的进度条
	

	/**
	 * Starts at 0, which matches no constant, so the setState(noRecord) at the end of initLayout
	 * is not skipped.
	 */
	public int state;
	public int recordTime;
	public String recordPath;
	
	private RecordCallback voiceListener;
	
	Handler startHandler = new Handler();
	/**
	 * Both are attached to the recorder each time the initRecord state starts a take.
	 */
	Handler timerHandler = new TimerHandler(this);
	Handler finishHandler = new FinishHandler(this);

	private byte[] audioData;
	/**
	 * Set by beginRecording. While true, discarding via trash restores that recording instead of
	 * returning to an empty widget.
	 */
	private boolean hasPendingRecord = false;
	private String pendingPath;
	private int pendingDuration;

	public VoiceWithBtnWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceWithBtnWidget(Context context) {
		super(context);
	}
	
	private boolean recordStarted = false;
	
	public DownloadListener recordCallback = new PlayDownloadCallback(this);
	

	/**
	 * Loads audio for playback. Cached bytes play at once on a new thread; otherwise a download is
	 * queued for this widget with recordCallback as its listener.
	 */
	private void prepareRecording(String path) {
		recordStarted = true;
		if(BitmapCache.isCached(path)){
			playAudio(BitmapCache.getCachedBytes(path));
		}else{
			CachedDownloadTask task = new CachedDownloadTask(path, null);
			task.addListener(recordCallback);
			DownloadManager.getInstance().enqueue(VoiceWithBtnWidget.this, task);
		}

	}
	
	void playAudio(byte[] voiceData){
		new Thread(new PlayAudioRunnable(this, voiceData)).start();
	}
	


	/**
	 * Rect.contains counts the left and top edges as inside and the right and bottom edges as
	 * outside.
	 */
	private boolean hitTest(int x, int y, Rect rect) {
		Util.logError("", "rect:" + rect.left + " " + rect.top + " "
				+ rect.right + " " + rect.bottom + " rect.contains(x, y):"
				+ rect.contains(x, y));
		return rect.contains(x, y);
	}

	final void setState(int state) {
		// Setting the current state again does nothing, so repeated ACTION_MOVE events over the
		// same target do not redraw or restart anything.
		if (state == this.state) {
			// do nothing
		} else {
			this.state = state;
			switch (state) {
			case noRecord:
				topLayout.setVisibility(View.INVISIBLE);
				voiceLayout.setVisibility(View.VISIBLE);
				lockLayout.setVisibility(View.GONE);
				voiceControlLayout.setVisibility(View.GONE);
				recordTime = 0;
				audioData = null;
				break;
			// Before the restart task starts on its own thread, the recorder gets the finish
			// handler and the timer listener.
			case initRecord:
				recordStarted = false;
				topLayout.setVisibility(View.VISIBLE);
				recordTime = 0;
				voiceBtnImage.setImageResource(R.drawable.icon_stoprecord);
				voiceBtnText.setText("松开结束");
				topHomeBtnText.setText("松开结束");
				voiceBtn.setBackgroundResource(R.drawable.btn_gradientgray_down);
				voiceLayout.setVisibility(View.VISIBLE);
				lockLayout.setVisibility(View.GONE);
				voiceControlLayout.setVisibility(View.GONE);
				recorder.setHandler(finishHandler);
				recorder.addListener(timerHandler);
				new Thread(new RecorderRestartTask(this)).start();
				if(voiceListener != null){
					voiceListener.onRecordStart();
				}
				
				break;
			case resetRecord:
				voiceLayout.setVisibility(View.VISIBLE);
				lockLayout.setVisibility(View.GONE);
				break;
			case showLockLayout:
				voiceLayout.setVisibility(View.GONE);
				lockLayout.setVisibility(View.VISIBLE);
				trashBtn.setBackgroundResource(R.drawable.bg_icon_default);
				lockIcon.setImageResource(R.drawable.icon_lock_off);
				lockBtn.setBackgroundResource(R.drawable.bg_icon_default);
				trashIcon.setImageResource(R.drawable.icon_del_off);
				break;
			case upToLockBtn:
				lockBtn.setBackgroundResource(R.drawable.bg_icon_selected);
				lockIcon.setImageResource(R.drawable.icon_lock_on);
				trashBtn.setBackgroundResource(R.drawable.bg_icon_default);
				trashIcon.setImageResource(R.drawable.icon_del_off);
				break;
			case upToTrashBtn:
				lockBtn.setBackgroundResource(R.drawable.bg_icon_default);
				lockIcon.setImageResource(R.drawable.icon_lock_off);
				trashBtn.setBackgroundResource(R.drawable.bg_icon_selected);
				trashIcon.setImageResource(R.drawable.icon_del_on);
				break;
			case gradientRecord:
				voiceLayout.setVisibility(View.VISIBLE);
				lockLayout.setVisibility(View.GONE);
				voiceBtn.setBackgroundResource(R.drawable.btn_gradientgray);
				voiceBtnImage.setImageResource(R.drawable.icon_endrecord);
				voiceBtnText.setText("点击结束");
				topHomeBtnText.setText("点击结束");
				break;
			// this.state already holds delRecord, so the nested setState(noRecord) runs. The
			// button text is set after it because the noRecord case leaves the text alone.
			case delRecord:
				voiceLayout.setVisibility(View.VISIBLE);
				lockLayout.setVisibility(View.GONE);
				recordTime = 0;
				resetRecording();
				if(hasPendingRecord){
					showRecordedState();
					prepareRecording(pendingPath);
				}else{
					voiceBtn.setBackgroundResource(R.drawable.btn_gradientgray);
					voiceBtnImage.setImageResource(R.drawable.icon_startrecord);
					setState(noRecord);
					voiceBtnText.setText("重新录音");
				}
				break;
			// clickRecord has no screen of its own. Because this.state now holds clickRecord, the
			// nested setState(showdata) is not skipped.
			case clickRecord:
				setState(showdata);
				break;
			case showdata:
				voiceBtn.setBackgroundResource(R.drawable.btn_gradientgray);
				voiceBtnImage.setImageResource(R.drawable.icon_startrecord);
				voiceBtnText.setText("重新录音");
				recordTime = recorder.getDuration();
				resetRecording();
				voiceLayout.setVisibility(View.GONE);
				lockLayout.setVisibility(View.GONE);
				voiceControlLayout.setVisibility(View.VISIBLE);
				// From 60 seconds on, minutes and seconds are shown, so 125 gives 2 and 5. Below
				// that only seconds are shown, so 45 gives 45.
				if(recordTime >= 60){
					voiceTimeText.setText(context.getString(
							R.string.voice_widget_time,
							(int) (recordTime / 60),
							(int) (recordTime % 60)));
				}else{
					voiceTimeText.setText(context.getString(
							R.string.voice_widget_time1,
							(int) (recordTime % 60)));
				}
				// Shorter takes show a toast and fall back to noRecord, so nothing is saved and
				// onRecordFinish is not called. Saving runs on its own thread, and a new
				// recordPath is chosen right after that thread starts.
				if (recordTime >= 2) {
					saveRecording();
					initRecordPath();
					if(voiceListener != null){
						voiceListener.onRecordFinish();
					}
				} else {
					Toast.makeText(context, "录音时间过短，请重新录音",
							2000).show();
					setState(noRecord);
				}
				break; 
			default:
				voiceBtn.setVisibility(View.VISIBLE);
				lockLayout.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Enters showdata by writing the field directly, so the showdata case of setState does not
	 * run: nothing is saved and the recorder's duration is not read. pendingDuration is always
	 * shown in the minutes-and-seconds string, so 45 gives 0 and 45.
	 */
	private void showRecordedState(){
		state = showdata;
		topLayout.setVisibility(View.VISIBLE);
		voiceBtn.setBackgroundResource(R.drawable.btn_gradientgray);
		voiceBtnImage.setImageResource(R.drawable.icon_startrecord);
		voiceBtnText.setText("重新录音");
		recordTime = pendingDuration;
		voiceLayout.setVisibility(View.GONE);
		lockLayout.setVisibility(View.GONE);
		voiceControlLayout.setVisibility(View.VISIBLE);
		voiceTimeText.setText(context.getString(
				R.string.voice_widget_time,
				(int) (recordTime / 60),
				(int) (recordTime % 60)));
		if(voiceListener != null){
			voiceListener.onRecordFinish();
		}
	}
	
	
	private void saveRecording(){
		new Thread(new SaveRecordingRunnable(this)).start();
	}

	/**
	 * Uses BitmapCache.cacheDir when external storage is mounted, else the app cache dir. No
	 * separator is added to cacheDir: directory "d/" and time 12345 give "d/12345.voc".
	 */
	private void initRecordPath() {
		String path = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = BitmapCache.cacheDir;
		} else {
			path = context.getCacheDir().toString() + File.separator;
		}
		recordPath = String.format("%1$s%2$s.%3$s", path,
				System.currentTimeMillis(), "voc");
		Util.logError("", "initRecordPath recordPath:" + recordPath);
	}

	@Override
	protected void initLayout() {
		Util.logError("", "VoiceWithBtnWidget initLayoutInflater");
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_voice_with_btn, this);
		voiceLayout = (RelativeLayout) findViewById(R.id.voicelayout);
		topHomeBtnText = (TextView) findViewById(R.id.wishing_tophome_btn_text);
		wishingTrash = findViewById(R.id.wishing_trash);
		wishingTrash.setVisibility(View.GONE);
		initMarkView(voiceLayout, R.id.mark);
		// Every view that setState touches must be found by the end of this method, because the
		// closing setState(noRecord) sets the first visibilities.
		initRecorder();
		topLayout = findViewById(R.id.toplayout);
		voiceControlLayout = findViewById(R.id.voiceControl);
		lockLayout = findViewById(R.id.voicelocklayout);
		bottomLayout = findViewById(R.id.bottomlayout);
		voiceBtn = (RelativeLayout) findViewById(R.id.voiceBtn);
		voiceBtnImage = (ImageView) findViewById(R.id.voiceBtnImage);
		voiceBtnText = (TextView) findViewById(R.id.voiceBtnText);
		voiceTimeText = (TextView) findViewById(R.id.voiceTime);
		lockBtn = findViewById(R.id.lockBtn);
		trashBtn = findViewById(R.id.trashBtn);
		lockIcon = (ImageView) findViewById(R.id.lockBtnIcon);
		trashIcon = (ImageView) findViewById(R.id.trashBtnIcon);
		controlButton = (ImageView) findViewById(R.id.control);
		controlButton.setOnClickListener(new ControlButtonClickListener(this));
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		setState(noRecord);
	}

	public void showState(int state2) {
		Util.logError("", "showState :" + state2);
		// The state is stored as the control button's tag. A value of 1 shows the play icon and
		// resets the bar to span the player's duration, 3 only shows the play icon, and other
		// values change only the tag.
		controlButton.setTag(state2);
		switch (state2) {
		case 1:
			controlButton.setImageResource(R.drawable.icon_control_play);
			progressBar.setMax(recorder.player.getDuration());
			progressBar.setProgress(0);
			break;
		case 3:
			controlButton.setImageResource(R.drawable.icon_control_play);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The duration is shown through /60 and %60, the same way as the recorder's count. The clip is
	 * remembered so that a later trash action brings it back.
	 */
	public void beginRecording(String path, int duration){
		hasPendingRecord = true;
		pendingPath = path;
		pendingDuration = duration;
		showRecordedState();
		prepareRecording(path);
	}



	/**
	 * A path is created only when recordPath is null or empty. An IOException is only printed, so
	 * the caller is not told, though audioData still holds the bytes.
	 */
	public void saveToFile() {
		if (recordPath == null || recordPath.length() == 0) {
			initRecordPath();
		}
		audioData = recorder.getRecordStream().toByteArray();
		File file = new File(recordPath);
		try {
			Utils.writeBytesToFile(file, audioData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are relative to this widget. Each target's rect adds its container's offset
		// to the child's offset, so bottomLayout at (0,600) with a 200x80 voiceBtn at (100,20)
		// gives (100,620,300,700).
		int actionCode = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		Rect btnRect = null;
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			btnRect = new Rect(
					bottomLayout.getLeft() + voiceBtn.getLeft(),
					bottomLayout.getTop() + voiceBtn.getTop(), bottomLayout.getLeft()
							+ voiceBtn.getLeft() + voiceBtn.getWidth(),
					bottomLayout.getTop() + voiceBtn.getTop() + voiceBtn.getHeight());
			if (hitTest(x, y, btnRect)) {
				// While the recorder is busy, a press is consumed only in the locked state so that
				// the ending tap's ACTION_UP still arrives. Otherwise returning false drops the
				// rest of the gesture.
				if (recorder.busy) {
					if (state != gradientRecord) {
						return false;
					} else {
						return true;
					}
				} else {
					if (state != gradientRecord) {
						setState(initRecord);
					} else {
						// In the locked state a press only shows the pressed background; ACTION_UP
						// ends the take.
						voiceBtn.setBackgroundResource(R.drawable.btn_gradientgray_down);
					}
				}
			} else {
				Util.logError("", " onTouchEvent :" + state + " " + showdata);
				// Returning false here means this widget gets no further events of the gesture
				// while a recording is shown.
				if (state == showdata) {
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Targets are tested in order: record button, lock, then trash. Anywhere else shows
			// the plain lock panel.
			if (state >= initRecord && state <= upToTrashBtn) {
				btnRect = new Rect(
						bottomLayout.getLeft() + voiceBtn.getLeft(),
						bottomLayout.getTop() + voiceBtn.getTop(), bottomLayout.getLeft()
								+ voiceBtn.getLeft() + voiceBtn.getWidth(),
						bottomLayout.getTop() + voiceBtn.getTop() + voiceBtn.getHeight());
				if (hitTest(x, y, btnRect)) {
					setState(resetRecord);
				} else {
					btnRect = new Rect(
							lockLayout.getLeft() + lockBtn.getLeft(),
							lockLayout.getTop() + lockBtn.getTop(), lockLayout.getLeft()
									+ lockBtn.getLeft() + lockBtn.getWidth(),
							lockLayout.getTop() + lockBtn.getTop() + lockBtn.getHeight());
					if (hitTest(x, y, btnRect)) {
						setState(upToLockBtn);
						Util.logError("", "MOVE TO lockBtn");
					} else {
						btnRect = new Rect(
								lockLayout.getLeft() + trashBtn.getLeft(),
								lockLayout.getTop() + trashBtn.getTop(),
								lockLayout.getLeft() + trashBtn.getLeft()
										+ trashBtn.getWidth(), lockLayout.getTop()
										+ trashBtn.getTop() + trashBtn.getHeight());
						if (hitTest(x, y, btnRect)) {
							setState(upToTrashBtn);
							Util.logError("", "MOVE TO trashBtn");
						} else {
							setState(showLockLayout);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A locked take ends only when released over the button, and states 2 to 4 end
			// wherever lifted. A release over lock while in upToLockBtn locks, and a release over
			// trash while in upToTrashBtn discards. Any other release leaves the state unchanged.
			if (state == gradientRecord) {
				btnRect = new Rect(
						bottomLayout.getLeft() + voiceBtn.getLeft(),
						bottomLayout.getTop() + voiceBtn.getTop(), bottomLayout.getLeft()
								+ voiceBtn.getLeft() + voiceBtn.getWidth(),
						bottomLayout.getTop() + voiceBtn.getTop() + voiceBtn.getHeight());
				if (hitTest(x, y, btnRect)) {
					setState(clickRecord);
				}
			} else if (state >= initRecord && state <= showLockLayout) {
				setState(showdata);
			} else {
				btnRect = new Rect(
						lockLayout.getLeft() + lockBtn.getLeft(),
						lockLayout.getTop() + lockBtn.getTop(), lockLayout.getLeft()
								+ lockBtn.getLeft() + lockBtn.getWidth(),
						lockLayout.getTop() + lockBtn.getTop() + lockBtn.getHeight());
				if (hitTest(x, y, btnRect)) {
					if (state == upToLockBtn) {
						setState(gradientRecord);
						Util.logError("", "up TO lockBtn");
					}
				} else {
					btnRect = new Rect(
							lockLayout.getLeft() + trashBtn.getLeft(),
							lockLayout.getTop() + trashBtn.getTop(), lockLayout.getLeft()
									+ trashBtn.getLeft() + trashBtn.getWidth(),
							lockLayout.getTop() + trashBtn.getTop() + trashBtn.getHeight());
					if (hitTest(x, y, btnRect)) {
						if (state == upToTrashBtn) {
							setState(delRecord);
							Util.logError("", "up TO trashBtn");
						}
					}
				}
			}
			break;
		}
		// Every case that did not return earlier consumes the event.
		return true;
	}

	/**
	 * May be null; every call on it is guarded.
	 */
	public void setVoiceListener(RecordCallback voiceListener) {
		this.voiceListener = voiceListener;
	}
}
