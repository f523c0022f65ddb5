/*
 * A chat input bar that lets the user type text with an emotion panel, record a voice clip by
 * holding a button, or open a popup to send a location, a camera photo or a gallery picture.
 * Touches on the record button move an integer state machine in setState, which shows or hides the
 * record, lock/trash and playback layouts and drives the recorder inherited from VoiceWidgetBase.
 * Results go out through the ChatWidgetCallback set with setChatBtnWidgetListener. The camera,
 * gallery and location screens are started on the context cast to Activity, and their results
 * arrive only if the host passes them to handleActivityResult. View fields stay null until
 * initLayout has bound them, and the friend flag gates the voice and resource buttons.
 */
package com.taldatec.yueta.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.mapapi.LocationActivity;
import com.taldatec.widget.EmotionPanel;
import com.taldatec.yueta.R;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatBtnWidget extends VoiceWidgetBase{
	
	/**
	 * Holds one of the STATE_ constants below. The default is 0, which matches none of them.
	 * setState does nothing when asked for the value already held, and setDataSource writes this
	 * field directly without going through setState.
	 */
	public int state;
	//录制
	private static final int STATE_RECORD_INIT = 1;
	/**
	 * The numeric order of these values is relied on: onTouchEvent tests the ranges ON..UP (2..4)
	 * on release and ON..UP2TRASH (2..6) on move. Renumbering would change which states those
	 * checks cover.
	 */
	private static final int STATE_RECORD_ON = 2;
	private static final int STATE_RECORD_SLIDE = 3;
	private static final int STATE_RECORD_UP = 4;
	
	//发送语音的几种状态
	private static final int STATE_RECORD_UP2LOCK = 5;// 手指移到锁按钮上
	private static final int STATE_RECORD_UP2TRASH = 6;// 手指移到垃圾桶按钮上
	private static final int STATE_RECORD_LOCKED = 7;  // 锁定录音，点击结束
	
	//delete
	private static final int STATE_RECORD_UP2TRASH2 = 8; // 在垃圾桶上抬起，丢弃录音
	
	/**
	 * Only forwards to STATE_PLAYBACK, which in turn ends in STATE_RECORD_INIT.
	 */
	private static final int STATE_RESET_BTN_TEXT = 9;   // 锁定状态下点击结束
	/**
	 * setState never leaves the widget in this state, because its branch finishes by switching to
	 * STATE_RECORD_INIT. Only setDataSource keeps it here.
	 */
	private static final int STATE_PLAYBACK = 10;        // 录音结束，显示播放控件
	
	private EmotionPanel emotionPanel;
	
	EditText messageInput;
	private View textInputContainer;
	private View audioInputContainer;
	/**
	 * Null until showTextInput or showAudioInput first runs. While null, showInputMethod does
	 * nothing and neither mode check matches, so the first switch to either mode always goes
	 * through.
	 */
	private MessageType inputMode;// 文本或语音
	
	View rootView;
	private View lockButton;
	private View trashButton;
	private ImageView lockIcon;
	private ImageView trashIcon;
	
	ProgressBar progressBar;
	
	View sendResourceButton;
	
	View sendTextButton;
	
	private View bottomLayout;
	
	private View voiceControlLayout;
	private View voiceLockLayout;
	private TextView voiceTimeText;
	private TextView voiceBtnText;
	private LinearLayout recordButton;
	private View topLayout;
	View emotionListView;
	
	/**
	 * Set to true only by enableCommentMode. It picks the comment label for the record button and
	 * makes sendText close the emotion panel.
	 */
	boolean commentOnly = false;
	
	/**
	 * Defaults to 500 and is lowered to 100 by enableCommentMode.
	 */
	int maxTextLength = 500;
	
	/**
	 * Resolved once, when the class loads, from the external storage directory at that moment.
	 */
	private static final File CAMERA_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	
	ChatWidgetCallback listener;
	
	/**
	 * Filled by saveAudio from the recorder's whole stream and cleared on every return to
	 * STATE_RECORD_INIT.
	 */
	private byte[] audioData;
	/**
	 * In whole seconds: 0 while recording, then set from recorder.getDuration() in STATE_PLAYBACK.
	 */
	private int recordDuration;
	String audioFilePath;
	/**
	 * Whichever resource button was tapped last. The popup drops down from it and the open/close
	 * icons are looked up inside it.
	 */
	View sendResourceAnchor;
	/**
	 * Set when the camera is launched and read back in handleActivityResult for request code 3002.
	 */
	private File photoFile;
	/**
	 * Built lazily on the first resource-button tap and reused after that.
	 */
	private PopupWindow sendResourcePopup;
	
	/**
	 * Queries the MediaStore DATA column for the URI, reads it from the first row and closes the
	 * cursor before returning the path.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		cursor.moveToFirst();
		
		String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
		cursor.close();
		return picturePath;
	}
	
	/**
	 * A new path is generated when forced or when none exists yet, so unforced calls overwrite the
	 * same file. An IOException is printed and not rethrown, so the caller still sees audioData
	 * set.
	 */
	void saveAudio(boolean force) {
		if (force || audioFilePath == null || audioFilePath.length() == 0) {
			generateAudioPath();
		}
		// Copies the entire recorder stream, so the file holds everything recorded since the
		// recorder's buffer was last reset.
		audioData = recorder.getRecordStream().toByteArray();
		
		File f = new File(audioFilePath);
		try {
			Utils.writeBytesToFile(f, audioData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rect.contains includes the left and top edges but excludes the right and bottom ones. For
	 * example, with left 0 and right 100, x = 100 is outside.
	 */
	private boolean isTouchInRect(int x, int y, Rect r) {
		Util.logInfo("", "rect:" + r.left + " " + r.top + " " + r.right + " " + r.bottom + " rect.contains(x, y):" + x + " " + y + " " + r.contains(x, y));
		return r.contains(x, y);
	}
	
	/**
	 * True only when the last "[/" has a ']' somewhere after it. "hi[/smile]" gives true, while
	 * "hi[/sm" and a string without "[/" both give false.
	 */
	boolean hasOpenTag(String str) {
		int pos = str.lastIndexOf("[/"); 
		if (pos >= 0) {
			return str.indexOf(']', pos) >= 0;
		} else {
			return false;
		}
	}
	
	// 去掉末尾未闭合的 "[/" 标签
	String stripOpenTag(String str) {
		// "ok[/sm" becomes "ok", while "ok[/smile]" and "ok" come back unchanged. Only the last
		// "[/" is examined.
		int pos = str.lastIndexOf("[/"); 
		if (pos >= 0 && str.indexOf(']', pos) < 0) {
			return str.substring(0, pos);
		} else {
			return str;
		}
	}
	
	/**
	 * The equality guard makes repeated MOVE events with the same target cheap. The nested
	 * setState calls in the UP2TRASH2, RESET_BTN_TEXT and PLAYBACK branches still run, because
	 * this.state already holds the outer value by then.
	 */
	void setState(int state) {
		if (state == this.state) {
			return;
		}
		this.state = state;
		
		switch (state) {
			// This resets the recorded length and any captured bytes. It is also the state in
			// which onTouchEvent stops claiming touches.
			case STATE_RECORD_INIT:
				voiceLayout.setVisibility(View.VISIBLE);
				voiceLockLayout.setVisibility(View.GONE);
				voiceControlLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
				recordDuration = 0;
				audioData = null;
				break;
			case STATE_RECORD_ON:
				recordDuration = 0;
				voiceBtnText.setText("松开结束");
				topHomeBtnText.setText("松开结束");
				
				recordButton.setBackgroundResource(R.drawable.btn_white_down);
				
				topLayout.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.VISIBLE);
				voiceLockLayout.setVisibility(View.GONE);
				voiceControlLayout.setVisibility(View.GONE);
				
				// The timer handler is set before the restart task runs on its own thread.
				recorder.setHandler(recordHandler);
				// The callback's onStop runs on the UI thread before the restart task starts on
				// its new thread.
				if (listener != null) {
					listener.onStop();
				}
				new Thread(new RecorderRestartTask(this)).start();
				break;
			case STATE_RECORD_SLIDE:
				voiceLayout.setVisibility(View.VISIBLE);
				voiceLockLayout.setVisibility(View.GONE);
				break;
			// The finger has left the record button. The lock and trash targets appear with both
			// highlights cleared.
			case STATE_RECORD_UP:
				voiceLayout.setVisibility(View.GONE);
				voiceLockLayout.setVisibility(View.VISIBLE);
				trashButton.setBackgroundResource(R.drawable.bg_icon_default);
				lockIcon.setImageResource(R.drawable.icon_lock_off);
				lockButton.setBackgroundResource(R.drawable.bg_icon_default);
				trashIcon.setImageResource(R.drawable.icon_del_off);
				break;
			case STATE_RECORD_UP2LOCK:
				lockButton.setBackgroundResource(R.drawable.bg_icon_selected);
				lockIcon.setImageResource(R.drawable.icon_lock_on);//点UP，气泡指向锁
				trashButton.setBackgroundResource(R.drawable.bg_icon_default);
				trashIcon.setImageResource(R.drawable.icon_del_off);
				
				break;
			case STATE_RECORD_UP2TRASH:
				lockButton.setBackgroundResource(R.drawable.bg_icon_default);
				lockIcon.setImageResource(R.drawable.icon_lock_off);// 恢复初始
				trashButton.setBackgroundResource(R.drawable.bg_icon_selected);// 垃圾桶变颜色
				trashIcon.setImageResource(R.drawable.icon_del_on);
				break;
				
			// Releasing over the trash discards the take. resetRecording runs before the switch
			// back to INIT, and the idle label is restored for the current mode.
			case STATE_RECORD_UP2TRASH2:
				voiceLayout.setVisibility(View.VISIBLE);
				voiceLockLayout.setVisibility(View.GONE);
				recordDuration = 0;
				recordButton.setBackgroundResource(R.drawable.btn_white);
				resetRecording();
				setState(STATE_RECORD_INIT);
				if (commentOnly) {
					voiceBtnText.setText(R.string.push_to_comment);
				} else {
					voiceBtnText.setText("按住说话");
				}
				break;
			case STATE_RECORD_LOCKED:
				voiceLayout.setVisibility(View.VISIBLE);
				voiceLockLayout.setVisibility(View.GONE);
				
				recordButton.setBackgroundResource(R.drawable.btn_white);
				voiceBtnText.setText("点击结束");
				topHomeBtnText.setText("点击结束");
				
				break;
			// A tap that ends a locked recording is handled exactly like a release in the other
			// recording states.
			case STATE_RESET_BTN_TEXT:
				setState(STATE_PLAYBACK);
				
				break;
			// Ends a recording. For example, 75 seconds shows as minutes 1 and seconds 15 through
			// voice_widget_time. Clips of 2 seconds or more start the delayed callback task, and
			// shorter ones only show a toast.
			case STATE_PLAYBACK:
				
				recordButton.setBackgroundResource(R.drawable.btn_white);
				
				if (commentOnly) {
					voiceBtnText.setText(R.string.push_to_comment);
				} else {
					voiceBtnText.setText("按住说话");
				}
				
				// Read from the recorder before resetRecording is called on the next line.
				recordDuration = recorder.getDuration();
				resetRecording();
				voiceLayout.setVisibility(View.GONE);
				voiceLockLayout.setVisibility(View.GONE);
				voiceControlLayout.setVisibility(View.VISIBLE);
				voiceTimeText.setText(context
						.getString(R.string.voice_widget_time, recordDuration / 60, recordDuration % 60));
				if (recordDuration >= 2) {
					new Thread(new DelayedCallbackTask(this, recordDuration)).start();
				} else {
					Toast.makeText(context, "录音时间过短", 2000).show();
				}
				// Returning to INIT means the next press on the button starts a fresh recording.
				setState(STATE_RECORD_INIT);
				break;
			default:
				recordButton.setVisibility(View.VISIBLE);
				voiceLockLayout.setVisibility(View.GONE);
		}
	}
	
	private void showVoiceFollowHint(View v) {
		Toast.makeText(context, "相互关注后才能使用语音聊天", Toast.LENGTH_SHORT).show();
	}
	
	private void showMoreFollowHint(View v) {
		Toast.makeText(context, "相互关注后才能使用更多聊天辅助功能", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Trims the text first, so input made only of whitespace is never sent. The field is cleared
	 * in every case, even when no callback is set.
	 */
	final void sendText() {
		String text = messageInput.getText().toString().trim();
		if (text.length() > 0 && listener != null) {
			// Send text
			listener.onMessage(text);
		}
		if (commentOnly) {
			hideEmotionPanel();
		}
		messageInput.setText(null);
	}
	
	/**
	 * Builds the literal "IMG", an underscore, the date, an underscore and the time, then ".jpg".
	 * Formatting uses the device's default locale and time zone.
	 */
	private String getPhotoFileName() {
		Date dt = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(dt) + ".jpg";
	}
	
	/**
	 * The keyboard is hidden first, and the toggle icon becomes a keyboard so the next tap on it
	 * returns to typing.
	 */
	private void showEmotionPanel() {
		Util.logInfo("ChatBtnWidget", "show emotion");
		hideInputMethod();
		emotionPanel.show();
		((ImageView) findViewById(R.id.btn_switch_exp_text)).setImageResource(R.drawable.icon_chat_keyboard);
		// The panel height is reported on every show and the reset on every hide, but only once a
		// callback is set.
		if (listener != null) {
			emotionPanel.post(new HeightUpdateTask(this));
		}
	}
	
	/**
	 * Also called from initLayout before any callback can be set, so that first call posts
	 * nothing.
	 */
	final void hideEmotionPanel() {
		emotionPanel.hide();
		((ImageView) findViewById(R.id.btn_switch_exp_text)).setImageResource(R.drawable.icon_chat_face);
		if (listener != null) {
			emotionPanel.post(new ScrollResetTask(this));
		}
	}
	
	private void hideInputMethod() {
		Util.logInfo("ChatBtnWidget", "Hide input method");
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
	}
	
	/**
	 * requestFocus comes first so the keyboard targets the message field. toggleSoftInput flips
	 * the keyboard's visibility, so calling this while it is already shown can hide it.
	 */
	final void showInputMethod() {
		if (getInputMode() == MessageType.Text) {
			Util.logInfo("ChatBtnWidget", "Show input method");
			messageInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * Rotates the open icon by 135 degrees around its centre over 200 ms, while the popup opens
	 * below the anchor.
	 */
	private void showSendMenu() {
		Util.logInfo("ChatBtnWidget", "Switch to X");
		ImageView iv = (ImageView) sendResourceAnchor.findViewById(R.id.send_resource_icon_open);
		RotateAnimation ra = new RotateAnimation(0.0f, 180.0f - 45.0f, iv.getWidth() / 2, iv.getHeight() / 2);
		ra.setAnimationListener(new IconOpenAnimListener(this));
		ra.setDuration(200);
		iv.startAnimation(ra);
		sendResourcePopup.showAsDropDown(sendResourceAnchor);
	}
	
	/**
	 * Mirrors showSendMenu with a rotation of minus 135 degrees on the close icon, then dismisses
	 * the popup.
	 */
	private void hideSendMenu() {
		Util.logInfo("ChatBtnWidget", "Switch to +");
		ImageView iv = (ImageView) sendResourceAnchor.findViewById(R.id.send_resource_icon_close);
		RotateAnimation ra = new RotateAnimation(0.0f, 45.0f - 180.0f, iv.getWidth() / 2, iv.getHeight() / 2);
		ra.setAnimationListener(new IconCloseAnimListener(this));
		ra.setDuration(200);
		iv.startAnimation(ra);
		sendResourcePopup.dismiss();
	}
	
	private void generateAudioPath() {
		// BitmapCache.cacheDir ends in a separator and the app cache dir gets one. The result is
		// that directory, then the current millis, then ".voc".
		audioFilePath = String.format("%1$s%2$s.%3$s", 
				Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? BitmapCache.cacheDir : context.getCacheDir().toString() + File.separator
           						, System.currentTimeMillis(), "voc");
	}
	
	/**
	 * friend is false until setIsFriend(true), so by default only a hint toast appears.
	 */
	private void onBtnAudioClick(View v) {
		if (!friend) {
			showVoiceFollowHint(v);
			return;
		}
		showAudioInput();//显示语音输入处理
	}
	
	/**
	 * Closes the popup and asks the camera app to write into a timestamped file under CAMERA_DIR,
	 * using request code 3002.
	 */
	private void onBtnSendCameraClick(View v) {
		if (!friend) {
			showMoreFollowHint(v);
			return;
		}
		hideSendMenu();
		photoFile = new File(CAMERA_DIR, getPhotoFileName());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		((Activity) context).startActivityForResult(intent, 3002);
	}
	
	/**
	 * The location screen is started with request code 3003, and only when a callback is set.
	 */
	private void onBtnSendLocationClick(View v){
		if (!friend) {
			showMoreFollowHint(v);
			return;
		}
		hideSendMenu();
		if (listener != null) {
			Intent intent = new Intent();
			intent.putExtra("state", "send");
			
			intent.setClass(context, LocationActivity.class);
			((Activity)context).startActivityForResult(intent, 3003);
		}
	}
	/**
	 * Opens the external image picker with request code 3001. The chosen URI is resolved later in
	 * handleActivityResult.
	 */
	private void onBtnSendPictureClick(View v) {
		if (!friend) {
			showMoreFollowHint(v);
			return;
		}
		hideSendMenu();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity)context).startActivityForResult(intent, 3001);
	}
	
	/**
	 * Both resource buttons route here. The popup is created once, sized 147 by 56 dp in pixels;
	 * at density 2.0 that is 294 by 112. Each tap then toggles between showing and hiding it.
	 */
	private void onBtnSendResourceClick(View v) {
		if (!friend) {
			showMoreFollowHint(v);
			return;
		}
		sendResourceAnchor = v;
		if (sendResourcePopup == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			View popupContentView = inflater.inflate(R.layout.chat_send_popup, null);
			
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			sendResourcePopup = new PopupWindow(popupContentView, Math.round(147.0f * dm.density),
					Math.round(56.0f * dm.density));
			
			popupContentView.findViewById(R.id.btn_send_location).setOnClickListener(new BtnClickForwarderC(this));
			popupContentView.findViewById(R.id.btn_send_camera).setOnClickListener(new BtnClickForwarderJ(this));
			popupContentView.findViewById(R.id.btn_send_picture).setOnClickListener(new BtnClickForwarderK(this));
			
		}
		if (sendResourcePopup.isShowing()) {
			hideSendMenu();
		} else {
			showSendMenu();
		}
	}
	
	private void onBtnTextClick(View v) {
		showTextInput();
	}
	
	/**
	 * Inflates widget_chat_btn with this view as the parent, binds the views and wires every click
	 * listener. It then enters the initial record state and starts with the emotion panel hidden.
	 */
	@Override
	protected void initLayout() {
		Util.logInfo("", "VoiceWithBtnWidget initLayoutInflater");
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this merges the layout into the widget, so findViewById on this and on
		// rootView search the same tree.
		rootView = inflater.inflate(R.layout.widget_chat_btn, this);
		
		voiceLayout = (RelativeLayout) findViewById(R.id.voicelayout);
		topHomeBtnText = (TextView) findViewById(R.id.wishing_tophome_btn_text);
		
		wishingTrash = findViewById(R.id.wishing_trash);
		wishingTrash.setVisibility(View.GONE);
		
		bottomLayout = rootView.findViewById(R.id.bottomlayout);
		initMarkView(voiceLayout, R.id.mark);
		
		initRecorder();
		
		topLayout = findViewById(R.id.toplayout);
		
		voiceControlLayout = findViewById(R.id.voiceControl);
		voiceLockLayout = findViewById(R.id.voicelocklayout);
		
		recordButton = (LinearLayout) findViewById(R.id.btn_record);
		rootView.post(new LocationUpdateTask(this));
		voiceBtnText = (TextView) findViewById(R.id.voiceBtnText);// voice_btn
		voiceTimeText = (TextView) findViewById(R.id.voiceTime);
		lockButton = findViewById(R.id.lockBtn);
		trashButton = findViewById(R.id.trashBtn);
		
		lockIcon = (ImageView) findViewById(R.id.lockBtnIcon);
		trashIcon = (ImageView) findViewById(R.id.trashBtnIcon);
		
		controlButton = (ImageView) findViewById(R.id.control);
		sendResourceButton = findViewById(R.id.btn_send_resource);
		
		sendTextButton = findViewById(R.id.btn_send_text);
		sendTextButton.setOnClickListener(new SendClickListener(this));
		
		controlButton.setOnClickListener(new ControlButtonClickListener(this));
		
		findViewById(R.id.btn_audio).setOnClickListener(new BtnClickForwarderM(this));
		findViewById(R.id.btn_send_resource).setOnClickListener(new BtnClickForwarderV(this));
		findViewById(R.id.btn_send_resource2).setOnClickListener(new BtnClickForwarderW(this));
		findViewById(R.id.btn_text).setOnClickListener(new BtnClickForwarderX(this));
		findViewById(R.id.btn_switch_exp_text).setOnClickListener(new BtnClickForwarderC(this));
		
		messageInput = (EditText) findViewById(R.id.message);
		// setFilters replaces any filters declared in the layout XML with this single one.
		messageInput.setFilters(new InputFilter[] { new ByteLengthInputFilter(this) });
		messageInput.addTextChangedListener(new InputTextWatcher(this));
		messageInput.setOnClickListener(new ResetClickListener(this));
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		textInputContainer = findViewById(R.id.container_input_text);
		audioInputContainer = findViewById(R.id.container_record_audio);
		
		audioInputContainer.setVisibility(View.GONE);
		
		topLayout.setVisibility(View.GONE);
		
		// Because state starts at 0, this call is not skipped, and the INIT branch runs with every
		// layout it touches already bound above.
		setState(STATE_RECORD_INIT);
		
		emotionListView = rootView.findViewById(R.id.emotion_list);
		emotionPanel = new EmotionPanel(emotionListView);
		emotionPanel.setListener(new ChatInputCallback(this));
		// The emotion panel must be created on the line above first. No callback can be set yet,
		// so no scroll reset is posted.
		hideEmotionPanel();
	}
	
	// 1: 显示播放图标并重置进度；3: 显示暂停图标
	public void showState(int state) {
		Util.logInfo("", "showState :" + state);
		controlButton.setTag(Integer.valueOf(state));
		switch (state) {
			case 1:
				controlButton.setImageResource(R.drawable.icon_control_play);
				progressBar.setMax(recorder.player.getDuration());
				progressBar.setProgress(0);
				break;
			case 3:
				controlButton.setImageResource(R.drawable.icon_control_pause);
				break;
			default:
				break;
		}
	}
	
	/**
	 * The host Activity must forward its onActivityResult here. Results that are not RESULT_OK,
	 * and unknown request codes, are ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery URI is resolved to a file path and passed to onResult.
		if (requestCode == 3001 && resultCode == Activity.RESULT_OK){
			String imagePath = getFilePathFromUri(context, data.getData());
			if (listener != null) {
				listener.onResult(imagePath);
			}
		} else if (requestCode == 3002 && resultCode == Activity.RESULT_OK) {
			// For the camera, the path of photoFile chosen at launch is passed to onError.
			if (listener != null) {
				Util.logInfo("", "mCurrentPhotoFile:" + photoFile);
				listener.onError(photoFile.toString());
			}
		} else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
			// The "location" extra from the location screen is passed to onWarning.
			if (listener != null && data != null) {
				String info = data.getExtras().getString("location");
				Util.logInfo("REQUEST_LOCATION", "locationInfo:" + info);
				listener.onWarning(info);
			}
		}
	}
	
	/**
	 * Dispatches on the clicked view's id alone, so any listener that calls this with a given
	 * button reaches that button's handler.
	 */
	public void onClick(View v) {
		Util.logInfo("", "onClick:" + v.getId());
		switch (v.getId()) {
			case R.id.btn_send_location:
				onBtnSendLocationClick(v);
				break;
			case R.id.btn_send_camera:
				onBtnSendCameraClick(v);
				break;
			case R.id.btn_send_picture:
				onBtnSendPictureClick(v);
				break;
			case R.id.btn_audio:
				onBtnAudioClick(v);
				break;
			case R.id.btn_switch_exp_text:
				onBtnSwitchExpTextClick(v);
				break;
			case R.id.btn_send_resource:
			case R.id.btn_send_resource2:
				onBtnSendResourceClick(v);
				break;
			case R.id.btn_text:
				onBtnTextClick(v);
				break;
			default:
				break;
		}
	}
	
	// 评论模式：限制文字长度并隐藏发送资源按钮
	public void enableCommentMode() {
		// Lowers the text limit from 500 to 100 and hides both resource buttons, so the popup
		// cannot be opened.
		commentOnly = true;
		voiceBtnText.setText(R.string.push_to_comment);
		maxTextLength = 100;
		findViewById(R.id.btn_send_resource).setVisibility(GONE);
		findViewById(R.id.btn_send_resource2).setVisibility(GONE);
	}
	
	/**
	 * Does nothing if text mode is already active. Otherwise it swaps the containers and tries to
	 * raise the keyboard.
	 */
	public void showTextInput() {
		if (getInputMode() == MessageType.Text) {
			return;
		}
		inputMode = MessageType.Text;
		textInputContainer.setVisibility(View.VISIBLE);
		audioInputContainer.setVisibility(View.GONE);
		showInputMethod();
	}
	
	/**
	 * Besides swapping the containers, this closes the emotion panel and the keyboard, since
	 * neither is used while recording.
	 */
	public void showAudioInput() {
		if (getInputMode() == MessageType.Audio) {
			return;
		}
		inputMode = MessageType.Audio;
		textInputContainer.setVisibility(View.GONE);
		audioInputContainer.setVisibility(View.VISIBLE);
		hideEmotionPanel();
		hideInputMethod();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	public MessageType getInputMode() {
		return inputMode;
	}
	
	/**
	 * Toggles the emotion panel. Closing it hands focus back to the keyboard, while opening it
	 * hides the keyboard inside showEmotionPanel.
	 */
	public void onBtnSwitchExpTextClick(View v) {
		Util.logInfo("ChatBtnWidget", "Switch exp text, switch to text: " + emotionPanel.isShowing());
		if (emotionPanel.isShowing()) {
			hideEmotionPanel();
			showInputMethod();
		} else {
			showEmotionPanel();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (emotionPanel.isShowing()) {
				hideEmotionPanel();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Refreshed on each ACTION_DOWN and reused by the MOVE and UP events of the same gesture.
	 */
	private int[] buttonLocation = new int[2];
	/**
	 * Subtracted from the button's window y to build its hit rectangle. It is 0 unless set
	 * elsewhere.
	 */
	int yOffset;
	
	/**
	 * setDataSource removes voiceStateHandler from the recorder and adds playbackHandler, while
	 * recordHandler receives the recorder's timer during recording.
	 */
	Handler voiceStateHandler = new Handler();
	Handler playbackHandler = new ChatBtnHandler(this);
	Handler recordHandler = new RecordTimerHandler(this);
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideInputMethod();
		int i = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		// The button's rectangle uses window coordinates, while the lock and trash rectangles add
		// each button's offset to voiceLockLayout's offset inside its parent.
		if (i == MotionEvent.ACTION_DOWN) {
			recordButton.getLocationInWindow(buttonLocation);
		}
		Util.logInfo("", " BTN_LOC :" + buttonLocation[0] + " " + buttonLocation[1]);
		switch (i) {
			case MotionEvent.ACTION_DOWN:
				// 按下的点在recordButton区域内
				if (isTouchInRect(x, y, new Rect(buttonLocation[0], buttonLocation[1] - yOffset, buttonLocation[0]
						+ recordButton.getWidth(), buttonLocation[1] - yOffset + recordButton.getHeight()))) {
					//录音器忙时，只有锁定状态才处理本次点击
					if (recorder.busy) {
						// While a recording is running, a new press is claimed only in the locked
						// state, where it is the tap that will end recording.
						return state == STATE_RECORD_LOCKED;
					} else if (state != STATE_RECORD_LOCKED) {
						//录音器在空闲状态时，启动录音器
						setState(STATE_RECORD_ON);
						return true;
					} else {
						recordButton.setBackgroundResource(R.drawable.btn_white_down);
						return true;
					}
				}else{//不在region里
					Util.logInfo("", " onTouchEvent :" + state + " " + STATE_PLAYBACK);
					// Outside the button during playback the event is declined, so it can go to
					// other views. Otherwise it falls through to the final return.
					if (state == STATE_PLAYBACK) {
						return false; // activity receives event
					}
				}
				break;
			// Releasing in ON, SLIDE or UP ends the take directly. UP2LOCK and UP2TRASH fall
			// through to the lock and trash tests below.
			case MotionEvent.ACTION_UP:
				//手指抬起
				if (state == STATE_RECORD_LOCKED) {
					// locked式录音，在按钮上抬起即点击完成
					if (isTouchInRect(x, y, new Rect(buttonLocation[0], buttonLocation[1] - yOffset, buttonLocation[0]
							+ recordButton.getWidth(), buttonLocation[1] - yOffset + recordButton.getHeight()))) {
						setState(STATE_RESET_BTN_TEXT);//结束录音
					}
					break;
				} else if (state >= STATE_RECORD_ON && state <= STATE_RECORD_UP) {
					setState(STATE_PLAYBACK);//结束录音
					break;
				}
				
				// A release over the lock or the trash acts only if the preceding MOVE already set
				// the matching highlight state.
				if (isTouchInRect(
						x,
						y,
						new Rect(voiceLockLayout.getLeft() + lockButton.getLeft(), voiceLockLayout.getTop()
								+ lockButton.getTop(), voiceLockLayout.getLeft() + lockButton.getLeft()
								+ lockButton.getWidth(), voiceLockLayout.getTop() + lockButton.getTop()
								+ lockButton.getHeight()))) {
					if (state == STATE_RECORD_UP2LOCK) {
						//锁
						//抬起手时，如果当前状态是STATE_RECORD_UP2LOCK，则指向锁，设置录制状态切换到LOCKED中
						setState(STATE_RECORD_LOCKED);
						Util.logInfo("", "up TO lockBtn");
					}
				} else if (isTouchInRect(
						x,
						y,
						new Rect(voiceLockLayout.getLeft() + trashButton.getLeft(), voiceLockLayout.getTop()
								+ trashButton.getTop(), voiceLockLayout.getLeft() + trashButton.getLeft()
								+ trashButton.getWidth(), voiceLockLayout.getTop() + trashButton.getTop()
								+ trashButton.getHeight()))) {
					if (state == STATE_RECORD_UP2TRASH) {//抬起手时，如果当前是STATE_RECORD_UP2TRASH，则指向垃圾桶，取消当前录制
						setState(STATE_RECORD_UP2TRASH2);//设置录制状态为STATE_RECORD_UP2TRASH2
						Util.logInfo("", "up TO trashBtn");
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The range 2 to 6 excludes LOCKED (7), so dragging during a locked take changes
				// nothing. The button check runs first, so it wins wherever the areas overlap.
				if (state >= STATE_RECORD_ON && state <= STATE_RECORD_UP2TRASH) {
					if (isTouchInRect(x, y, new Rect(buttonLocation[0], buttonLocation[1] - yOffset,
							buttonLocation[0] + recordButton.getWidth(), buttonLocation[1] - yOffset
									+ recordButton.getHeight()))) {
						//在中间 则中间时默认图标
						setState(STATE_RECORD_SLIDE);//切换滑动状态浮层
					} else if (isTouchInRect(
							x,
							y,
							new Rect(voiceLockLayout.getLeft() + lockButton.getLeft(), voiceLockLayout.getTop()
									+ lockButton.getTop(), voiceLockLayout.getLeft() + lockButton.getLeft()
									+ lockButton.getWidth(), voiceLockLayout.getTop() + lockButton.getTop()
									+ lockButton.getHeight()))) {//滑到锁
						setState(STATE_RECORD_UP2LOCK);//设置在另一种滑动浮层状态
						Util.logInfo("", "MOVE TO lockBtn");
					} else if (isTouchInRect(
							x,
							y,
							new Rect(voiceLockLayout.getLeft() + trashButton.getLeft(), voiceLockLayout.getTop()
									+ trashButton.getTop(), voiceLockLayout.getLeft() + trashButton.getLeft()
									+ trashButton.getWidth(), voiceLockLayout.getTop() + trashButton.getTop()
									+ trashButton.getHeight()))) {//滑到垃圾桶
						setState(STATE_RECORD_UP2TRASH);//垃圾桶变颜色
						Util.logInfo("", "MOVE TO trashBtn");
					} else {//滑到外部
						setState(STATE_RECORD_UP);//切换到随便指向的地方指向UP图标
					}
				}
				break;
			default:
				break;
		}
		
		// The gesture stays claimed while any recording state is active, so the view keeps
		// receiving the MOVE and UP events.
		return state != STATE_RECORD_INIT;
	}
	
	public void setChatBtnWidgetListener(ChatWidgetCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Shows an existing clip for playback in place of a new recording, with the button relabelled
	 * for re-recording.
	 */
	public void setDataSource(byte[] data) {
		// Assigned directly so the PLAYBACK branch of setState, which would reset the recorder and
		// return to INIT, does not run. A later setState(STATE_PLAYBACK) is then skipped by its
		// equality guard.
		state = STATE_PLAYBACK;
		
		recordButton.setBackgroundResource(R.drawable.btn_white);
		voiceBtnText.setText("重新录音");
		
		// The playback handler is added and the plain voiceStateHandler removed before the data is
		// set.
		recorder.addListener(playbackHandler);
		recorder.removeListener(voiceStateHandler);
		recorder.setData(data);
		
		voiceLayout.setVisibility(View.GONE);
		voiceLockLayout.setVisibility(View.GONE);
		voiceControlLayout.setVisibility(View.VISIBLE);
		voiceTimeText.setText(context.getString(R.string.voice_widget_time, recorder.getDuration() / 60,
				recorder.getDuration() % 60));
	}
	
	/**
	 * Defaults to false, which blocks voice input and every resource button until
	 * setIsFriend(true) is called.
	 */
	private boolean friend;
	
	public void setIsFriend(boolean isFriend) {
		this.friend = isFriend;
	}
	
	public ChatBtnWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ChatBtnWidget(Context context) {
		super(context);
	}
}
