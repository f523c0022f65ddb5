/*
 * Chat screen that hosts a ChatNameHeader panel and lets the user blacklist the person being
 * chatted with. Lifecycle, key and activity-result events are forwarded to the panel. Blacklisting
 * sends a request through MessageQueueService, shows a loading dialog and starts a BlacklistTask.
 * BlackListReceiver, registered in onCreate for the response action, then closes the dialog,
 * cancels the task and opens the blacklist screen.
 */
package com.taldatec.yueta.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.Gateway;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.DelayedTask;

/**
 * 交谈
 * 
 */
public class ChatActivity extends BaseActivity {
	/**
	 * A new dialog is created by each addToBlackList call, and BlackListReceiver dismisses it.
	 */
	LoadingDialog loadingDialog;
	ChatController chatPanel;
	BroadcastReceiver blackListReceiver = new BlackListReceiver(this);
	DelayedTask blackListTask;

	/**
	 * The request map holds a="add_black", c="relation" and p={uid: logged-in uid, f_uid: target}.
	 * The handler is registered with the same action string BlackListReceiver listens for, before
	 * the message is sent. The task receives the long stored under key n of the sent message.
	 */
	public void addToBlackList(int uid) {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showMessage("拉黑中...");
		MsgValues msg = new MsgValues();
		msg.putString("a", "add_black");
		msg.putString("c", "relation");
		MsgValues params = new MsgValues();
		params.putInteger("uid", YuetaApp.getInstance()
				.getLoginUid());
		params.putInteger("f_uid", uid);
		msg.putMap("p", params);
		MessageQueueService.registerMessageHandler(this, true, msg,
				"com.taldatec.yueta.action._chat_add_black_response");
		MessageQueueService.sendMessage(this, msg);
		blackListTask = new BlacklistTask(this);
		blackListTask.execute(msg.getLongValue("n"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		chatPanel.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 拉黑
	 */
	public void onBtnAddToBlackListClick(View view) {
		// Uses the same isSuccessCode check on the target uid that hides this button in onCreate;
		// when the check passes, a toast refuses and no dialog appears.
		if (YuetaApp.getInstance().isSuccessCode(chatPanel.getToUid())) {
			Toast.makeText(this, "抱歉, 星辰团队不能被拉黑", Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要拉黑此用户吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认拉黑", new ConfirmClickListener(this));
			builder.setNegativeButton("取消", new DismissClickListener(this));
			builder.create().show();
		}
	}

	public void onBtnBackClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.chat);
		View root = findViewById(R.id.chat_view);
		chatPanel = new ChatNameHeader(this, this, root,
				Gateway.Friend);
		chatPanel.onCreate(icicle);
		Message2 contact = (Message2) getIntent()
				.getSerializableExtra(
						"com.taldatec.yueta.key.contact");
		// Falls back to the generic chat title when no contact extra was passed.
		String nameString = contact == null ? "聊天" : contact.getNick();
		((TextView) findViewById(R.id.name)).setText(nameString);
		// The receiver is registered here and unregistered in onDestroy, so the response is
		// handled only while the activity exists.
		registerReceiver(blackListReceiver, new IntentFilter(
				"com.taldatec.yueta.action._chat_add_black_response"));
		if (YuetaApp.getInstance().isSuccessCode(chatPanel.getToUid())) {
			findViewById(R.id.right_button).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.right_button).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(blackListReceiver);
		chatPanel.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (this.chatPanel != null) {
			// The panel gets the first chance at each key, and returning true consumes the key.
			if (this.chatPanel.handleKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		chatPanel.releaseAudio();
		super.onPause();
	}

	@Override
	protected void onResume() {
		chatPanel.clearUnread();
		super.onResume();
	}
}
