/*
 * Signs a user in with an account name and password. validateAndLogin checks both fields and
 * network availability. login then shows a progress dialog, stores the name through
 * UserInfoKeeper, schedules LoginTimeoutTask for 8 seconds and asks MessageQueueService to
 * exchange the user with the MD5 of the password. The outcome arrives as a broadcast to the
 * AuthResultReceiver registered in onCreate and unregistered in onDestroy. As a TextWatcher on the
 * username field, the activity rewrites the email suffix list whenever the text contains "@", so
 * the dropdown offers the typed name joined to each listed domain.
 */
package com.taldatec.yueta.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;

public class UserLoginActivity extends BaseActivity implements TextWatcher {
	EditText usernameEdit;
    EditText passwordEdit = null;
    ListView emailListView = null;
    private String inputText;
    LoadingDialog progressDialog;
    String userName;
    String password;
    ImageButton showPasswordButton;
    /**
     * Tag values for showPasswordButton, which starts as invisibleTag.
     */
    final String visibleTag = "visible";
    final String invisibleTag = "invisible";
    View usernameLayout;
    View passwordLayout;
    ImageView usernameIcon;
    ImageView passwordIcon;
    ArrayAdapter emailAdapter;
    /**
     * afterTextChanged rewrites this array in place. emailAdapter is built over the same array, so
     * the dropdown shows the rewritten entries after notifyDataSetChanged.
     */
    private String[] emailSuffixes = {"@qq.com", "@163.com", "@sina.com", "@126.com", "@sohu.com",
            "@vip.sina.com", "@sina.cn", "@hotmail.com", "@gmail.com", "@yahoo.com"};
    /**
     * A one-shot flag: the next afterTextChanged call clears it and returns without updating the
     * suggestions.
     */
    boolean skipTextChange = false;

    /**
     * Swaps a field's background and icon between its focused and unfocused resources. Padding is
     * set back to 1 after each change, because setting a background resource can replace the
     * view's padding.
     */
    final void updateFocusStyle(View contentView, ImageView iconView, boolean focused,
                                int focusedBgResource, int focusedIconResource,
                                int unfocusedBgResource, int unfocusedIconResource) {
        if (focused) {
            contentView.setBackgroundResource(focusedBgResource);
            contentView.setPadding(1, 1, 1, 1);
            iconView.setImageResource(focusedIconResource);
        } else {
            contentView.setBackgroundResource(unfocusedBgResource);
            contentView.setPadding(1, 1, 1, 1);
            iconView.setImageResource(unfocusedIconResource);

        }
    }

	private void initViews() {
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = ((EditText) findViewById(R.id.password));
        emailListView = ((ListView) findViewById(R.id.dropdown_list));
        showPasswordButton = ((ImageButton) findViewById(R.id.show_pwd));
        showPasswordButton.setTag(invisibleTag);

        usernameLayout =  findViewById(R.id.username_layout);
        passwordLayout = findViewById(R.id.password_layout);
        usernameIcon = (ImageView)findViewById(R.id.username_icon);
        passwordIcon = (ImageView) findViewById(R.id.password_icon);

        Util.logError("", "====NAME" + UserInfoKeeper.getLoginName(this));
        // A remembered login name prefills the username field and moves focus to the password
        // field, which gets its focused background.
        if (UserInfoKeeper.getLoginName(this) != null) {
            usernameEdit.setText(UserInfoKeeper.getLoginName(this));
            passwordEdit.requestFocus();
            findViewById(R.id.password_layout).setBackgroundResource(R.drawable.accout_input_bg_down);
            findViewById(R.id.password_layout).setPadding(1, 1, 1, 1);
        }
    }

    private void bindListeners() {
        emailAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, emailSuffixes);
        usernameEdit.addTextChangedListener(this);
        emailListView.setOnItemClickListener(new AccountSuggestionClickListener(this));
        showPasswordButton.setOnClickListener(new PasswordToggleClickListener(this));
        usernameEdit.setOnFocusChangeListener(new AccountFocusListener(this));
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));

    }

    private void validateAndLogin() {
        userName = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        // The empty name check runs first, then the empty password check, then the network check.
        // Each failure shows a toast, and a field failure also focuses that field.
        if (userName != null && userName.length() != 0) {
            if (password != null && password.length() != 0) {
                if(!(Util.isNetworkAvailable(this))){
                    Toast.makeText(this, getResources().getString(R.string.network_disconnect), 0).show();
                }else{
                    login(userName, password);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.toast2), 0).show();
                passwordEdit.setFocusable(true);
                passwordEdit.requestFocus();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.toast1), 0).show();
            usernameEdit.setFocusable(true);
            usernameEdit.requestFocus();
        }
    }

    private BroadcastReceiver authReceiver;

    public void registerAuthReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taldatec.yueta.action.autheration_result");
        authReceiver = new AuthResultReceiver(this);
        registerReceiver(authReceiver, filter);
    }

	public void login(String name, String pw) {
        progressDialog.showMessage("登录中，请稍等...");
        // The name is saved before any reply, so it is remembered even when the login fails.
        UserInfoKeeper.saveLoginName(this, name);
        // The timeout task is posted whether or not a reply arrives first.
        new Handler().postDelayed(new LoginTimeoutTask(this), 8000L);
        MessageQueueService.exchangeUser(this, name, MessageQueueService.md5Hex(pw));
    }

    public void afterTextChanged(Editable s) {
        inputText = s.toString();
        if (skipTextChange) {
            skipTextChange = false;
            return;
        }
        // Empty text returns before the list is touched, so the list keeps its previous
        // visibility.
        if (inputText == null || inputText.length() == 0) {
            return;
        }
        atIndex = inputText.indexOf("@");
        if (atIndex >= 0) {
            emailListView.setVisibility(View.VISIBLE);
            for (int i = 0; i < emailSuffixes.length; i++) {
                emailSuffixes[i] = emailSuffixes[i].substring(emailSuffixes[i].indexOf("@"), emailSuffixes[i].length());
                emailSuffixes[i] = inputText.substring(0, atIndex) + emailSuffixes[i];
            }
            emailListView.setAdapter(emailAdapter);
            emailAdapter.notifyDataSetChanged();
        } else {
            // Text without "@" hides the list but leaves the last rewritten entries in the array.
            emailListView.setVisibility(View.GONE);
        }
    }
    private int atIndex;

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Goes to UserShowLoginActivity instead of the previous screen, then finishes this activity.
     */
    public void onBack(View paramView) {
        Intent intent = new Intent(UserLoginActivity.this, UserShowLoginActivity.class);
        this.startActivity(intent);
        UserLoginActivity.this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is built and paired with the unregister call in onDestroy.
        this.registerAuthReceiver();
        setContentView(R.layout.user_login);
        this.initViews();
        this.bindListeners();
        Util.logError("", String.valueOf(getResources().getDisplayMetrics().density) + "<<<<<");
        // login uses progressDialog, so it must not be called before onCreate reaches this line.
        progressDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(authReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(UserLoginActivity.this, UserShowLoginActivity.class);
            this.startActivity(intent);
            UserLoginActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onLogin(View v) {
        validateAndLogin();
	}

    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
}
