/*
 * Runs the comment input bar of WishDetailMyActivity. It switches the bar between text and audio
 * entry, toggles the emoji panel and a send-resource popup, and turns typed or recorded input into
 * a create_comment message that the activity sends. init must run before the text, audio and emoji
 * handlers and before parseEmotions, because it looks up the views they touch, creates
 * chatWidgetHelper and registers InputPanelCallback on the ChatBtnWidget. The popup's buttons all
 * report to ChatToolbarClickListener.
 */
package com.taldatec.yueta.wishing;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.chat.ChatController;
import com.taldatec.yueta.model.CommentMessage;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.upload.FileCategory;
import com.taldatec.yueta.upload.OssUploader;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.ChatBtnWidget;

import emoji.core.text.EmojiParser;
import emoji.core.text.EmojiResources;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Set;

public class CommentController {
	WishDetailMyActivity activity;

	// ///////////// Input Panel ///////////////////////////////////
	private ChatBtnWidget chatBtnWidget;
	public EmojiParser chatWidgetHelper;

	/**
	 * One listener instance serves the location, camera and picture buttons of the popup.
	 */
	private View.OnClickListener popupClickListener = new ChatToolbarClickListener(this);
	private PopupWindow sendPopup;
	private View textModeView;
	private View audioModeView;
	private ImageView faceButton;
	private View expressionView;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	final String tag = "CommentController";
	/**
	 * Set by onBtnSendResourceClick. showSendPopup and hideSendPopup look up the rotating icon
	 * inside it, so they rely on it having been set.
	 */
	View anchorView;

	final void onBtnTextClick(View anchorView) {
		showTextMode();
	}

	final void onBtnAudioClick(View anchorView) {
		showAudioMode();
	}

	/**
	 * Closes the popup before opening the gallery picker; the chosen image comes back to the
	 * activity under request code 3001.
	 */
	final void onBtnSendPictureClick(View anchorView) {
		hideSendPopup();
		Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(pickPhoto, 3001);
	}

	final void onBtnSendCameraClick(View anchorView) {
		// 拍照
		Toast.makeText(activity, "TODO: capture photo from camera and send", Toast.LENGTH_SHORT).show();
	}

	final void onBtnSendLocationClick(View anchorView) {
		// 发送位置
		Toast.makeText(activity, "TODO: get location and send", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The popup is built on first use only, sized 147 by 56 density-independent pixels (on a
	 * density of 2.0, 294 by 112 pixels). Later calls just toggle it open or closed.
	 */
	final void onBtnSendResourceClick(View anchorView) {
		this.anchorView = anchorView;
		if (sendPopup == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.chat_send_popup, null);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			sendPopup = new PopupWindow(view, Math.round(dm.density * 147), Math.round(dm.density * 56));
			view.findViewById(R.id.btn_send_location).setOnClickListener(popupClickListener);
			view.findViewById(R.id.btn_send_camera).setOnClickListener(popupClickListener);
			view.findViewById(R.id.btn_send_picture).setOnClickListener(popupClickListener);
		}
		if (sendPopup.isShowing()) {
			hideSendPopup();
		} else {
			showSendPopup();
		}
	}

	public void onBtnSwitchExpTextClick(View anchorView) {

		if (expressionView.getVisibility() == View.VISIBLE) {
			hideExpressionPanel();
		} else {
			showExpressionPanel();
		}
	}

	/**
	 * For type 2, content is a local recording path. The file is queued as a temporary upload, its
	 * bytes are cached under the upload URL, and that URL replaces the path as the content, with
	 * recordTime attached. Other types send content unchanged.
	 */
	void sendComment(String content, int messagetype, int recordTime) {
		CommentMessage pkg = new CommentMessage();
		String contentUrl = content;
		// 语音：上传录音文件并记录时长
		if (messagetype == 2) {
			UploadFile file = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid(), contentUrl, FileCategory.Chat);
			file.setTempFile(true);
			pkg.addFile(file);
			try {
				BitmapCache.saveStream(file.getUrl(), new FileInputStream(contentUrl));
			} catch (FileNotFoundException e) {
				// A missing recording is only printed; the comment is still sent with the upload
				// URL.
				e.printStackTrace();
			}
			contentUrl = file.getUrl();
			pkg.setRecordTime(recordTime);
		}
		pkg.setName("create_comment");
		pkg.setTag("wish");
		pkg.setWishId(wishId);
		pkg.setUid(ownerId);
		pkg.setContent(contentUrl);
		pkg.setType(messagetype);
		pkg.setCommentUserId(YuetaApp.getInstance().getLoginUid());
		// Creation time is whole seconds shifted by the app's time offset: 1,000,500 ms plus an
		// offset of 2,000 ms gives 1002 after integer division.
		int createTime = (int) ((System.currentTimeMillis() + YuetaApp.getInstance().getTimeOffset()) / 1000);
		pkg.setCreateTime(createTime);
		activity.sendComment(pkg);
	}

	private void showSendPopup() {
		Util.logInfo(tag, "Switch to X");
		ImageView iconView = (ImageView) anchorView.findViewById(R.id.send_resource_icon_open);
		// Rotates the open icon 135 degrees about its centre over 200 ms; hideSendPopup rotates
		// the close icon by -135 degrees the same way.
		RotateAnimation anim = new RotateAnimation(0f, 135f, iconView.getWidth() / 2, iconView.getHeight() / 2);
		CollapseAnimationListener listener = new CollapseAnimationListener(this);
		anim.setAnimationListener(listener);
		anim.setDuration(200);
		iconView.startAnimation(anim);
		sendPopup.showAsDropDown(anchorView);
	}

	private void hideSendPopup() {
		Util.logInfo(tag, "Switch to +");
		ImageView iconView = (ImageView) anchorView.findViewById(R.id.send_resource_icon_close);
		RotateAnimation anim = new RotateAnimation(0f, -135f, iconView.getWidth() / 2, iconView.getHeight() / 2);
		ExpandAnimationListener listener = new ExpandAnimationListener(this);
		anim.setAnimationListener(listener);
		anim.setDuration(200);
		iconView.startAnimation(anim);
		sendPopup.dismiss();
	}

	private void showTextMode() {
		Util.logError("CommentController", "switchToTextMode");
		textModeView.setVisibility(View.VISIBLE);
		audioModeView.setVisibility(View.GONE);
	}

	private void showAudioMode() {
		textModeView.setVisibility(View.GONE);
		audioModeView.setVisibility(View.VISIBLE);
	}

	private void showExpressionPanel() {
		expressionView.setVisibility(View.VISIBLE);
		faceButton.setImageResource(R.drawable.icon_face);
	}

	private void hideExpressionPanel() {
		expressionView.setVisibility(View.GONE);
		faceButton.setImageResource(R.drawable.icon_face);
	}

	private static final BitmapImageHandler imageListener = new WishImageDisplayer();

	/***
	 * 消息内容转化为表情
	 * 
	 * @param content
	 * @return
	 */
	public Spannable parseEmotions(String content) {
		Spannable localSpannable;
		// Null content gives an empty span, never null.
		if (content == null) {
			localSpannable = new SpannableString("");
		} else {
			// Every faceMap key in the text is replaced by its mapped value, in the map's
			// iteration order, before chatWidgetHelper builds the spans.
			for (String emotionsItem : (Set<String>) ChatController.faceMap.keySet()) {
				content = content.replace(emotionsItem, (CharSequence) ChatController.faceMap.get(emotionsItem));
			}
			localSpannable = chatWidgetHelper.parse(content);
		}
		return localSpannable;
	}

	// ////////////////////////////////////////////////////////////////
	private int wishId;
	private int ownerId;
	private View chatBtnView;

	public CommentController(WishDetailMyActivity activity, View chatBtnView, int wishId, int ownerId) {
		this.activity = activity;
		this.chatBtnView = chatBtnView;
		this.wishId = wishId;
		this.ownerId = ownerId;
	}

	private boolean initialized = false;

	/**
	 * The views are all found inside chatBtnView, which must be a ChatBtnWidget or the cast throws
	 * ClassCastException.
	 */
	public void init(Bundle savedInstanceState) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		chatWidgetHelper = new EmojiParser(new EmojiResources(activity));
		// chat bar
		chatBtnWidget = (ChatBtnWidget) chatBtnView;
		textModeView = chatBtnView.findViewById(R.id.container_input_text);
		audioModeView = chatBtnView.findViewById(R.id.container_record_audio);
		expressionView = chatBtnView.findViewById(R.id.emotion_list);
		faceButton = (ImageView) chatBtnView.findViewById(R.id.btn_switch_exp_text);
		chatBtnWidget.setIsFriend(true);
		chatBtnWidget.setChatBtnWidgetListener(new InputPanelCallback(this));
	}

	public void onActivityResult(int rc, int result, Intent data) {
	}

	public void onPause() {
	}

}
