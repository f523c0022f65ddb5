/*
 * Lets the logged-in user change their password. onSave checks the three input fields, and
 * changePassword then builds an up_password request for the user controller and hands it to
 * MessageQueueService. Both passwords are sent as MD5 hex digests. Before sending, actionName is
 * registered as the named handler for that request. The ChangePasswordReceiver registered in
 * onCreate listens on the same action for the reply, and onDestroy unregisters it, so registration
 * and unregistration stay paired over the activity's life.
 */
package com.taldatec.yueta.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;

 public class UserChangePasswordActivity extends BaseActivity {
	 private BroadcastReceiver resultReceiver;

     /**
      * Opens the user_login_info preferences file in private mode.
      */
     final SharedPreferences getAppPreferences()
     {
         return getSharedPreferences("user_login_info",
                 Context.MODE_PRIVATE);
     }

    public void registerResultReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionName);
        resultReceiver = new ChangePasswordReceiver(this);
        registerReceiver(resultReceiver, filter);
    }

    /**
     * Must match the action passed to registerNamedHandler and added to the receiver's filter, or
     * the reply never reaches ChangePasswordReceiver.
     */
    String actionName = "com.taldatec.yueta.user.UserChangePassword.changePassword";
    public void changePassword(int uid, String oldPassword, String newPassword)
    {
        MsgValues msg = new MsgValues();
        msg.putString("a", "up_password");
        msg.putString("c", "user");

        MsgValues p = new MsgValues();
        p.putString("uid", String.valueOf(uid));
        // Only the MD5 hex digests of the old and new passwords go into the request map, never the
        // typed text.
        p.putString("old_password", MessageQueueService.md5Hex(oldPassword));
        p.putString("new_password", MessageQueueService.md5Hex(newPassword));

        msg.putMap("p", p);

        MessageQueueService.registerNamedHandler(this, false, "up_password", "user", actionName);
        MessageQueueService.sendMessage(this, msg);
    }

    private EditText newEdit;
    private EditText oldEdit;
    private EditText repeatEdit;
    String newPassword;
    String oldPassword;

	public void onBack(View paramView) {
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_change_password);

		this.oldEdit = ((EditText) findViewById(R.id.old_edit));
		this.newEdit = ((EditText) findViewById(R.id.new_edit));
		this.repeatEdit = ((EditText) findViewById(R.id.repeat_edit));
        this.registerResultReceiver();
	}

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.resultReceiver);
        super.onDestroy();
    }

    public void onSave(View v) {
        newPassword = newEdit.getText().toString();
        oldPassword = oldEdit.getText().toString();
        String repeat = repeatEdit.getText().toString();
        // Checks run in a fixed order: empty old password, empty new password, new password
        // differing from the repeat field, then a new password under 6 characters. The first
        // failure shows its toast, and only input that passes all four is sent.
        if (oldPassword.length() != 0 && oldPassword != null) {
            if (newPassword.length() != 0 && newPassword != null) {
                if (!newPassword.equals(repeat)) {
                    Toast.makeText(this,"新密码和重复密码不一致",0).show();
                }else if(newEdit.length() < 6){
                    Toast.makeText(this,"新密码不少于6位数字、字母或字符",0).show();
                } else {
                    YuetaApp app = YuetaApp.getInstance();
                    changePassword(app.getLoginUid(), this.oldPassword, this.newPassword);
                }
            } else {
                Toast.makeText(this,"新密码不能为空",0).show();
            }
        } else {
            Toast.makeText(this,"旧密码不能为空",0).show();
        }
    }
}
