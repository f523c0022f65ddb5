package com.taldatec.yueta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.taldatec.yueta.contact.ContactActivity;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.dialog.PhotoCapture;
import com.taldatec.yueta.dialog.PhotoPicker;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.wishing.WishingActivity;
import com.taldatec.yueta.wishnearby.WishNearbyActivity;
import com.taldatec.yueta.wishnearby.WishNearbyPagerActivity;

import java.util.ArrayList;

/**
 * 登录后的主界面：附近、消息、我三个标签页，底部菜单可收起/展开，并可拍照或选图去许愿
 */
public class YueTaTabHome extends TabActivity implements View.OnClickListener {
	public static Context appContext;
	public static Activity currentActivity;

	TabHost tabHost;
	View buttonLayout;
	boolean expanded;
	View nearbyIcon, contactIcon, homeIcon;
	int friendCount, fansCount, systemMessageCount;
	View newIcon, newMessageIcon, newUserMessageIcon;
	boolean firstResume = true;
	YuetaDatabaseHelper messageManager;
	ViewSlideAnimator tabSwitcher;
	ArrayList buttons;
	View showHideLayout;
	ImageView showHideButton;
	RelativeLayout.LayoutParams wishLayoutParams;
	View background;
	View contactButton, homeButton, nearbyButton;
	Rect windowRect;

	private TabHomeReceiver tabReceiver;
	private ContactUnreadManager exitReceiver;
	private PhotoCapture photoCapture;
	private PhotoPicker photoPicker;
	private Dialog photoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yueta_tab_home);
		appContext = this;
		currentActivity = this;

		messageManager = YuetaDatabaseHelper.getInstance(this);
		tabSwitcher = new ViewSlideAnimator(this);
		photoCapture = new PhotoCapture(this);
		photoPicker = new PhotoPicker(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		windowRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);

		buttonLayout = findViewById(R.id.buttonLayout);
		background = findViewById(R.id.background);
		showHideLayout = findViewById(R.id.showHideLayout);
		showHideButton = (ImageView) findViewById(R.id.showHideButton);
		nearbyButton = findViewById(R.id.nearbyButton);
		contactButton = findViewById(R.id.contactButton);
		homeButton = findViewById(R.id.homeButton);
		nearbyIcon = findViewById(R.id.nearbyIcon);
		contactIcon = findViewById(R.id.contactIcon);
		homeIcon = findViewById(R.id.homeIcon);
		newIcon = findViewById(R.id.newIcon);
		newMessageIcon = findViewById(R.id.newMessageIcon);
		newUserMessageIcon = findViewById(R.id.newUserMessageIcon);

		buttons = new ArrayList();
		buttons.add(nearbyButton);
		buttons.add(contactButton);
		buttons.add(homeButton);
		showHideButton.setImageResource(R.drawable.icon_menu_purl);
		showHideButton.setOnClickListener(new TabHomeMenuClickListener(this));

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tab_Nearby_Activity").setIndicator("附近")
				.setContent(new Intent(this, WishNearbyPagerActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab_Contact_Activity").setIndicator("消息")
				.setContent(new Intent(this, ContactActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab_Home_Activity").setIndicator("我")
				.setContent(new Intent(this, HomeActivity.class)));
		selectTab(getIntent().getIntExtra("CURRENT_TAB_INDEX", 0));

		IntentFilter filter = new IntentFilter();
		filter.addAction("PACK_UP");
		filter.addAction("EXPANDED");
		filter.addAction("com.taldatec.yueta.sendwish.action.toui");
		filter.addAction("com.taldatec.yueta.action.new_contact_count_updated");
		filter.addAction("ACTION_RECEIVE_CHAT_MESSAGE_TAB");
		filter.addAction("com.taldatec.yueta.action.system_message_updated");
		tabReceiver = new TabHomeReceiver(this);
		registerReceiver(tabReceiver, filter);
		exitReceiver = new ContactUnreadManager();
		exitReceiver.register(this);

		showHideButton.post(new TabHomeLayoutTask(this));
	}

	final void selectTab(int index) {
		tabHost.setCurrentTab(index);
		nearbyIcon.setBackgroundResource(index == 0 ? R.drawable.btn_menu_yellow_seletor : R.drawable.btn_menu_seletor);
		contactIcon.setBackgroundResource(index == 1 ? R.drawable.btn_menu_yellow_seletor : R.drawable.btn_menu_seletor);
		homeIcon.setBackgroundResource(index == 2 ? R.drawable.btn_menu_yellow_seletor : R.drawable.btn_menu_seletor);
	}

	public void onNearbyTab(View v) {
		selectTab(0);
	}

	public void onContactTab(View v) {
		selectTab(1);
	}

	public void onHomeTab(View v) {
		selectTab(2);
	}

	// 许愿：先拍照或从相册选图
	public void onWishing(View v) {
		photoDialog = new Dialog(this, R.style.CustomDialogStyle);
		photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_get_image, null);
		view.findViewById(R.id.fromCamera).setOnClickListener(this);
		view.findViewById(R.id.fromLoc).setOnClickListener(this);
		photoDialog.setContentView(view);
		photoDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromCamera:
			photoCapture.startCaptureWithSize(this, 0, 640, 640, 640, 640);
			break;
		case R.id.fromLoc:
			photoPicker.startPickWithPosition(this, 0, false, 640, 640, 640, 640);
			break;
		}
		photoDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 17 || requestCode == 19) {
			photoCapture.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 18 || requestCode == 20) {
			photoPicker.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 21) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, WishingActivity.class);
				intent.putExtra("image", (Uri) data.getParcelableExtra("Uri"));
				startActivity(intent);
			}
		} else if (WishNearbyActivity.instance != null) {
			WishNearbyActivity.instance.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.hasExtra("CURRENT_TAB_INDEX")) {
			selectTab(intent.getIntExtra("CURRENT_TAB_INDEX", 0));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		tabReceiver.onReceive(this, new Intent("com.taldatec.yueta.action.new_contact_count_updated"));
		tabReceiver.onReceive(this, new Intent("com.taldatec.yueta.action.system_message_updated"));

		// 在后台时被强制下线
		YuetaApp app = YuetaApp.getInstance();
		if (app.isNeedForceLogout()) {
			app.setNeedForceLogout(false);
			new AlertDialog.Builder(this).setMessage("您的登录已失效")
					.setPositiveButton("确定", new LoginRedirectClickListener(app))
					.setCancelable(false).create().show();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(tabReceiver);
		exitReceiver.unregister();
		super.onDestroy();
	}
}
