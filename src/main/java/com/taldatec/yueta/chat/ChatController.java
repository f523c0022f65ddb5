/*
 * Drives a single one-to-one chat screen. onCreate reads the partner's uid from the intent, binds
 * a database cursor of the conversation to the list and picks text or audio input. It registers
 * three broadcast receivers for message updates, the friend-status reply and relation changes.
 * Those receivers and the listeners in this package share the controller's package-private fields
 * (cursor, adapter, isFriend, bottomBar, pendingAudio). sendMessage builds a ChatMessage and
 * stages image or audio files for upload before handing it to the chat manager. onDestroy
 * unregisters the receivers, closes the cursor and saves the last input mode.
 */
package com.taldatec.yueta.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.googlecode.androidilbc.d;
import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.ImageViewHandler;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.ContentType;
import com.taldatec.yueta.model.Direction;
import com.taldatec.yueta.model.Gateway;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.MessageState;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.upload.FileCategory;
import com.taldatec.yueta.upload.OssUploader;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.PlayerController;
import com.taldatec.yueta.util.ShareHelper;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.widget.ChatBtnWidget;
import com.taldatec.yueta.widget.MessageType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ChatController {
	/**
	 * Static copy of the open chat's partner uid, set in onCreate and exposed by getCurrentUid.
	 */
	private static int currentUid;
	CursorAdapter messageAdapter;
    /**
     * One image handler shared by all instances; it needs no per-chat state.
     */
    static final BitmapImageHandler imageLoader = new ChatImageLoader();
    /**
     * Starts from an intent extra and is later rewritten by FriendResponseReceiver and
     * RelationStateReceiver. sendMessage copies it into each message's relation flag.
     */
    boolean isFriend = false;
    /**
     * Replaced wholesale by MessageUpdateReceiver on every data update. Set to null in onDestroy,
     * which makes later broadcasts return early.
     */
    Cursor messageCursor;
    ChatBtnWidget bottomBar;
    Message2 contact;
    ListView messageList;
    Activity activity;
    int toUid;
    private int wishId;
    /**
     * Hand-off buffer: VoiceDownloadListener stores downloaded bytes here just before starting a
     * thread that runs audioRunnable on them.
     */
    byte[] pendingAudio;
    ImageViewHandler audioListener = new VoiceDownloadListener(this);
    private BroadcastReceiver dataReceiver = new MessageUpdateReceiver(this);
    private BroadcastReceiver friendReceiver = new FriendResponseReceiver(this);
    private BroadcastReceiver relationReceiver = new RelationStateReceiver(this);
    Runnable audioRunnable = new AudioDecodeRunnable(this);
    PlayerController voicePlayer;
    int userSex;
    private View rootView;
    /**
     * Attached as the gateway of every outgoing message.
     */
    private Gateway sessionInfo;

	public ChatController(Activity ac, View base, Gateway gateway) {
		activity = ac;
		rootView = base;
		sessionInfo = gateway;
		// Defaults to 1 when the login preferences hold no "sex" entry.
		userSex = UserInfoKeeper.getLoginInfo(activity).getInt("sex", 1);
	}

	/**
	 * Asks Utils.fitSize for dimensions bounded by maxSize. When those differ from the original,
	 * it writes a rescaled JPEG to a fresh temp path and uploads that; otherwise it uploads the
	 * source file itself. Indexed requests also carry the width and height. The bytes that will be
	 * uploaded are copied into BitmapCache under the descriptor's URL.
	 */
	private UploadFile prepareImage(String contentPath, int maxSize, boolean indexed) throws IOException {
		String filePath = YuetaApp.getInstance()
			.createTempFilePath("jpg");
		int[] originSize = Utils.getImageSize(contentPath);
		int[] newSize = Utils.fitSize(originSize[0], originSize[1], maxSize);
		// A change in either dimension counts as a resize.
		boolean fileChanged = originSize[0] != newSize[0] || originSize[1] != newSize[1];
		UploadFile descriptor;

		// The temp path is only used when a rescaled copy is actually written below.
		String uploadPath = fileChanged ? filePath : contentPath;
		if (indexed) {
			descriptor = OssUploader.newIndexedRequest(
				YuetaApp.getInstance().getLoginUid(), uploadPath, FileCategory.Chat,
				newSize[0], newSize[1]);
		} else {
			descriptor = OssUploader.newRequest(
				YuetaApp.getInstance().getLoginUid(), uploadPath, FileCategory.Chat);
		}

		if (fileChanged) {
			Bitmap bitmap = Utils.loadScaledBitmap(contentPath, newSize[0], newSize[1]);
			FileOutputStream out = new FileOutputStream(filePath);
			// Re-encodes at JPEG quality 90 into the temp file. The bitmap is then recycled to
			// free its pixels right away.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			bitmap.recycle();
		}

		// Caches the exact upload bytes under the URL the message will carry, so the sender's own
		// copy can be displayed from cache.
		FileInputStream cacheInput = new FileInputStream(uploadPath);
		BitmapCache.saveStream(descriptor.getUrl(), cacheInput);
		cacheInput.close();
		return descriptor;
	}

	private void queryFriendState(int uid) {
		MsgValues req = new MsgValues();
		req.setName("is_friend");
		req.setTag("relation");

		MsgValues p = new MsgValues();
		p.putInteger("uid", Integer.valueOf(YuetaApp.getInstance().getLoginUid()));
		p.putInteger("f_uid", Integer.valueOf(uid));
		req.putMap("p", p);
		MessageQueueService.registerMessageHandler(activity, true, req, "com.taldatec.yueta.action.is_friend_response");
		MessageQueueService.sendMessage(activity, req);
	}

	private static void saveLastChatModel(MessageType model) {
		SharedPreferences.Editor writer = YuetaApp.getInstance().getPrefs().edit();
		writer.putInt("com.taldatec.yueta.key.last_chat_model", model.ordinal());
		writer.commit();
	}

	void sendPicture(String localFile) {
		sendTyped(localFile, ContentType.Picture);
	}

	void sendTyped(String content, ContentType type) {
		sendMessage(content, type, 0);
	}

	/**
	 * Pictures produce two uploads (640 and 120 bounds) and content of the form "smallUrl|bigUrl".
	 * Audio produces one upload, and the content becomes its URL plus the duration. Other types
	 * send the content string unchanged. Requires onCreate to have run, since contact, toUid and
	 * wishId come from it.
	 */
	void sendMessage(String content, ContentType type, int duration) {
		ChatMessage msg = new ChatMessage(Direction.Send);
		if (type == ContentType.Picture) {
			UploadFile bigFile;
			UploadFile smallFile;
			try {
				bigFile = prepareImage(content, 640, false);
				smallFile = prepareImage(content, 120, true);
			} catch (FileNotFoundException ex) {
				// A duration of 0 is Toast.LENGTH_SHORT. Either I/O failure aborts the send before
				// anything reaches the chat manager.
				Toast.makeText(activity, "文件不存在, 请重新选择", 0).show();
				return;
			} catch (IOException ex) {
				Toast.makeText(activity, "读取文件失败", 0).show();
				return;
			}
			// The small URL comes first. For example, small "s.jpg" and big "b.jpg" give
			// "s.jpg|b.jpg".
			String combined = smallFile.getUrl() + '|' + bigFile.getUrl();

			// The path equals the source only when no rescale happened. Only rescaled copies are
			// flagged as temp files, so the user's original is never flagged.
			bigFile.setTempFile(!content.equals(bigFile.getPath()));
			smallFile.setTempFile(!content.equals(smallFile.getPath()));

			msg.addFile(bigFile);
			msg.addFile(smallFile);
			content = combined;
		} else if (type == ContentType.Audio) {
			String recordPath = content;
			UploadFile audioFile = OssUploader.newRequest(
				YuetaApp.getInstance().getLoginUid(), recordPath, FileCategory.Chat);
			// The recording itself is always flagged as a temp file, unlike pictures.
			audioFile.setTempFile(true);
			msg.addFile(audioFile);

			// 保存数据到缓存
			try {
				InputStream cacheInput = new FileInputStream(recordPath);
				BitmapCache.saveStream(audioFile.getUrl(), cacheInput);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			content = audioFile.getUrl();
			msg.setRecordTime(duration);
		}

		msg.setName("send_message_p2p");
		msg.setTag("chat");
		msg.setFromUid(YuetaApp.getInstance().getLoginUid());
		msg.setToUid(toUid);
		msg.setContent(content);
		msg.setContentType(type);
		msg.setState(MessageState.Sending);
		msg.setGateway(sessionInfo);
		msg.setWishId(wishId);

		// Adds the app's time offset to the local clock and converts milliseconds to whole
		// seconds. For example, 12,345 ms plus an offset of 655 ms gives 13,000 ms, stored as 13.
		long loginTime = System.currentTimeMillis() + YuetaApp.getInstance().getTimeOffset();
		msg.setCreatedAt((int)(loginTime / 1000));
		// Copies the partner's display data from contact onto the message, so contact must be
		// non-null here.
		msg.setNick(contact.getNick());
		msg.setHeadImg(contact.getHeaderImg());
		msg.setSex(contact.getSex());
		msg.setDistance(contact.getDistance());
		msg.setRelation(isFriend);
		YuetaApp.getInstance().getChatManager().sendMessage(msg);
	}

	public static int getCurrentUid() {
		return currentUid;
	}

	/**
	 * The stored value is an ordinal that indexes MessageType.values() directly, so it must follow
	 * that enum's declaration order. Ordinal 1 is used when nothing is saved.
	 */
	private static MessageType loadLastChatModel() {
		SharedPreferences pm = YuetaApp.getInstance().getPrefs();
		int ordinal = pm.getInt("com.taldatec.yueta.key.last_chat_model", 1);
		return MessageType.values()[ordinal];
	}

	public void releaseAudio() {
    if (voicePlayer != null) {
      // Unbinds the player widget before calling d.a().j(). Both are skipped when onCreate never
      // created the player wrapper.
      voicePlayer.unbindPlayer();
      d.a().j();
    }
  }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (bottomBar != null) {
			bottomBar.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Everything here depends on a valid "to_uid" extra. A missing one reports through ShareHelper
	 * and finishes the activity before any view or receiver is set up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		toUid = activity.getIntent().getIntExtra("com.taldatec.yueta.key.to_uid", -1);
		currentUid = toUid;

		if (toUid == -1) {
			ShareHelper.share(activity, "chat controller", "To uid must be transfered in", true);
			activity.finish();
			return;
		}
		wishId = activity.getIntent().getIntExtra("com.taldatec.yueta.key.wish_id", -1);
		// When the intent carries no "is_friend" extra, the value of isSuccessCode(toUid) is used
		// instead.
		isFriend = activity.getIntent().getBooleanExtra("com.taldatec.yueta.key.is_friend", YuetaApp.getInstance().isSuccessCode(toUid));

		messageList = (ListView)rootView.findViewById(R.id.chat_list);
		bottomBar = (ChatBtnWidget)rootView.findViewById(R.id.bottom_bar);
		bottomBar.setIsFriend(isFriend);
		bottomBar.setChatBtnWidgetListener(new ChatBottomBarListener(this));
		messageCursor = YuetaDatabaseHelper.getInstance(activity).queryChatMessagesWith(toUid);
		messageAdapter = new ChatAdapter(this, activity, messageCursor);
		// The notice header appears only for an empty conversation whose uid passes isSuccessCode.
		// It is added before setAdapter, which older ListView versions required.
		boolean firstChat = messageCursor.getCount() == 0;
		if (firstChat && YuetaApp.getInstance().isSuccessCode(toUid)) {
			View header = activity.getLayoutInflater().inflate(R.layout.chat_notice, null);
			messageList.addHeaderView(header);
		}
		messageList.setAdapter(messageAdapter);
		messageList.setSelection(messageCursor.getCount() - 1);
		MessageType chatModel = loadLastChatModel();
		// Audio input is restored only for friends. Every other case, including a saved Audio mode
		// for a non-friend, gets text input.
		if (isFriend && chatModel == MessageType.Audio) {
			bottomBar.showAudioInput();
		}
		else{
		    bottomBar.showTextInput();
		}

		contact = (Message2)activity.getIntent().getSerializableExtra("com.taldatec.yueta.key.contact");
		// Without a serialized contact, a minimal one holding only the uid and owner is built, so
		// sendMessage and MessageUpdateReceiver always have an object to fill.
		if (contact == null) {
			contact = new Message2();
			contact.setUid(toUid);
			contact.setOwner(YuetaApp.getInstance().getLoginUid());
		}

		activity.registerReceiver(dataReceiver, new IntentFilter("com.taldatec.action.chat_message_data_updated"));
		// Registered before queryFriendState sends the request, so the reply broadcast has a
		// listener.
		activity.registerReceiver(friendReceiver, new IntentFilter("com.taldatec.yueta.action.is_friend_response"));

		// Routes incoming "rec"/"relation" messages to the relation_state_change action, which
		// relationReceiver listens for on the next line.
		MessageQueueService.registerNamedHandler(activity, false, "rec", "relation", "com.taldatec.yueta.action.relation_state_change");
		activity.registerReceiver(relationReceiver, new IntentFilter("com.taldatec.yueta.action.relation_state_change"));
		queryFriendState(toUid);

		messageList.setOnItemClickListener(new MessageItemClickListener(this));

		voicePlayer = PlayerController.getInstance(activity);
	}

  /**
   * Empty hook, called by MessageUpdateReceiver after it copies a received message's details into
   * contact. ChatNameHeader overrides it.
   */
  public void onContactUpdated(Message2 contact) {
	  
  }

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return bottomBar.onKeyDown(keyCode, event);
	}

  public void onDestroy() {
    // Mirrors the early return in onCreate: with toUid at -1 no receivers were registered, and
    // unregistering them would throw.
    if (toUid == -1) {
      return;
    }
    activity.unregisterReceiver(dataReceiver);
    activity.unregisterReceiver(friendReceiver);
    activity.unregisterReceiver(relationReceiver);

    if (messageCursor != null) {
      YuetaDatabaseHelper.getInstance(activity).closeCursor(messageCursor);
      messageCursor = null;
    }

    // Uses the same name, tag and action that onCreate registered with registerNamedHandler.
    MessageQueueService.startNoop(activity, "rec", "relation", "com.taldatec.yueta.action.relation_state_change");

    // Saved here and read back by loadLastChatModel on the next onCreate.
    saveLastChatModel(bottomBar.getInputMode());
  }

  /**
   * Skips the call when the app has no chat manager.
   */
  public void clearUnread() {
    if (YuetaApp.getInstance().getChatManager() != null) {
      YuetaApp.getInstance().getChatManager().notifyMessagesRead(toUid);
    }
  }

  public int getToUid() {
    return toUid;
  }

    /**
     * Static lookup from 30 bracketed emoticon tokens to "<img>face_NN</img>" markup, filled once
     * when the class loads.
     */
    public static final HashMap faceMap = new HashMap();
    static {
        faceMap.put("[/OK]", "<img>face_01</img>");
        faceMap.put("[/恶搞]", "<img>face_02</img>");
        faceMap.put("[/郁闷]", "<img>face_03</img>");
        faceMap.put("[/纳闷]", "<img>face_04</img>");
        faceMap.put("[/爱死]", "<img>face_05</img>");
        faceMap.put("[/囧]", "<img>face_06</img>");
        faceMap.put("[/无语]", "<img>face_07</img>");
        faceMap.put("[/害羞]", "<img>face_08</img>");
        faceMap.put("[/雷]", "<img>face_09</img>");
        faceMap.put("[/抓狂]", "<img>face_10</img>");
        faceMap.put("[/哭]", "<img>face_11</img>");
        faceMap.put("[/崩溃]", "<img>face_12</img>");
        faceMap.put("[/休息]", "<img>face_13</img>");
        faceMap.put("[/汗]", "<img>face_14</img>");
        faceMap.put("[/可爱]", "<img>face_15</img>");
        faceMap.put("[/得意]", "<img>face_16</img>");
        faceMap.put("[/咖喱]", "<img>face_17</img>");
        faceMap.put("[/挨砖]", "<img>face_18</img>");
        faceMap.put("[/晕]", "<img>face_19</img>");
        faceMap.put("[/怒]", "<img>face_20</img>");
        faceMap.put("[/尴尬]", "<img>face_21</img>");
        faceMap.put("[/无辜]", "<img>face_22</img>");
        faceMap.put("[/高兴]", "<img>face_23</img>");
        faceMap.put("[/开心]", "<img>face_24</img>");
        faceMap.put("[/酱油]", "<img>face_25</img>");
        faceMap.put("[/禁言]", "<img>face_26</img>");
        faceMap.put("[/工资]", "<img>face_27</img>");
        faceMap.put("[/我忍]", "<img>face_28</img>");
        faceMap.put("[/抑郁]", "<img>face_29</img>");
        faceMap.put("[/憨了]", "<img>face_30</img>");
    }
}
