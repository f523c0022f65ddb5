/*
 * Lets the user edit the nickname, job, industry and birthday of the UserFull passed in the
 * "mUserPage" extra. onCreate binds the views, fills them through fillForm and registers a
 * ProfileSaveReceiver, which onDestroy unregisters. The industry choice lives in two fields, the
 * code in selectedIndustry and the id of the visible marker icon in selectedIconId, which
 * onProfession keeps in step. onSave checks the input, writes it into userPage and calls
 * saveProfile, which shows a loading dialog and runs ProfileUpdateRunnable on a new thread.
 */
package com.taldatec.yueta.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UserFull;
import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//修改个人资料信息
public class UserEdActivity extends BaseActivity {
	private EditText nameEdit;
	private EditText jobEdit;
	private DatePicker datePicker;
	private View pickerLayout;

	UserFull userPage;

	TextView birthView;
	TextView signView;
	TextView ageView;
	DateFormat dateFormat;
	Calendar calendar;
	/**
	 * -1 means no industry is selected; otherwise this is the view id of the icon currently shown.
	 */
	private int selectedIconId = -1;
	private String selectedIndustry;

	private BroadcastReceiver receiver;
	String actionName = "com.taldatec.yueta.home.UserEd";
	LoadingDialog loadingDialog;
	boolean saving;
	DelayedTask saveTask;// 保存任务
	
	/**
	 * The calendar and the yyyy-MM-dd formatter are reused by fillForm; a birthday of 1990, month
	 * 5, day 20 is shown as 1990-05-20.
	 */
	public UserEdActivity() {
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * Maps an industry code to its marker icon id, for example "fin" to R.id.jrIcon; any other
	 * code gives -1, which is why callers test for a positive id. The code must not be null.
	 */
	private int industryIconId(String selectedIndustry) {
		int selectedIconId = -1;
		if (selectedIndustry.equals("it")) {
			selectedIconId = R.id.jsjIcon;
		} else if (selectedIndustry.equals("pro")) {
			selectedIconId = R.id.scIcon;
		} else if (selectedIndustry.equals("bus")) {
			selectedIconId = R.id.syIcon;
		} else if (selectedIndustry.equals("fin")) {
			selectedIconId = R.id.jrIcon;
		} else if (selectedIndustry.equals("cul")) {
			selectedIconId = R.id.whIcon;
		} else if (selectedIndustry.equals("ent")) {
			selectedIconId = R.id.ylIcon;
		} else if (selectedIndustry.equals("med")) {
			selectedIconId = R.id.ylhlIcon;
		} else if (selectedIndustry.equals("sol")) {
			selectedIconId = R.id.lsfwIcon;
		} else if (selectedIndustry.equals("edu")) {
			selectedIconId = R.id.jypxIcon;
		} else if (selectedIndustry.equals("civ")) {
			selectedIconId = R.id.gwyIcon;
		} else if (selectedIndustry.equals("stu")) {
			selectedIconId = R.id.xsIcon;
		} else if (selectedIndustry.equals("other")) {
			selectedIconId = R.id.qtIcon;
		}

		return selectedIconId;
	}

	private void fillForm(UserFull newPage) {
		nameEdit.setText(newPage.nick);
		// Stored months run from 1 to 12 while Calendar and DatePicker use 0 to 11, hence the -1:
		// birthMonth 5 becomes Calendar month 4, May. The constellation call gets the 1-based
		// month. If any part is negative, the birthday views and the picker are left unchanged.
		if (newPage.birthYear >= 0 && newPage.birthMonth >= 0
				&& newPage.birthDay >= 0) {
			// 设置生日，星星和年龄
			calendar.set(newPage.birthYear, newPage.birthMonth - 1,
					newPage.birthDay);
			Date date = new Date(calendar.getTimeInMillis());
			Util.logError("", "userPage.birth_year:" + newPage.birthYear + " "
					+ newPage.birthMonth + " " + newPage.birthDay);
			birthView.setText(dateFormat.format(date));
			signView.setText(Utils.getConstellation(newPage.birthMonth,
					newPage.birthDay));
			ageView.setText(String.format("%1$s岁",
					Utils.getAgeText(newPage.birthYear, newPage.birthMonth - 1,
							newPage.birthDay)));
			// 设置时间选择控件
			datePicker.init(newPage.birthYear,// 年
					newPage.birthMonth - 1,
					newPage.birthDay,
					new BirthdayChangedListener(this));
		}

		if (userPage.job != null && userPage.job.length() > 0) {
			jobEdit.setText(userPage.job);
		}

		if (userPage.industries != null && userPage.industries.length() > 0) {
			int industryIconId = industryIconId(userPage.industries);
			if (industryIconId > 0) {
				selectedIconId = industryIconId;
				selectedIndustry = userPage.industries;
				findViewById(selectedIconId).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Copies head image, sex, nick and the three birth fields into a MsgValues and stores it as
	 * the login info, replacing all login info kept before; job and industry are not included.
	 */
	public static void saveUserPage(UserFull newPage,Context context) {
		MsgValues value = new MsgValues();
		value.putString("head_img", newPage.headImg);
		value.putInteger("sex", newPage.sex);
		value.putString("nick", newPage.nick);
		value.putInteger("birth_day", newPage.birthDay);
		value.putInteger("birth_month", newPage.birthMonth);
		value.putInteger("birth_year", newPage.birthYear);
		UserInfoKeeper.saveLoginInfo(context, value);
	}

	public void registerSaveReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(actionName);
		receiver = new ProfileSaveReceiver(this);
		registerReceiver(receiver, filter);
	}

	/**
	 * A fresh LoadingDialog replaces the one from onCreate, and the update runs off the UI thread
	 * so the dialog can show while it works.
	 */
	public void saveProfile() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showMessage("保存中...");
		saving = true;
		new Thread(new ProfileUpdateRunnable(this)).start();// 启动保存个人设置线程
	}

	/**
	 * Returns true for 1 January 1913 and earlier: the cutoff keeps the current time of day while
	 * the picked date is at midnight, so 1913-01-01 falls before it and 1913-01-02 after it.
	 */
	final boolean isTooEarlyDate(DatePicker view) {
		Calendar date1913 = Calendar.getInstance();
		date1913.set(1913, 0, 1);

		Calendar toTest = Calendar.getInstance();
		toTest.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0,
				0);
		return toTest.before(date1913) || toTest.equals(date1913);
	}

	/**
	 * Both calendars are set to midnight with zero milliseconds so that equals compares whole
	 * days; picking today returns true, yesterday false.
	 */
	boolean isTodayOrLater(DatePicker view) {
		Calendar today = Calendar.getInstance();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);

		Calendar toTest = Calendar.getInstance();
		toTest.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0,
				0);
		toTest.set(Calendar.MILLISECOND, 0);
		return toTest.after(today) || toTest.equals(today);
	}

	public void onCanel(View v) {
		finish();
	}

	public void onChangeBirth(View v) {
		pickerLayout.setVisibility(View.VISIBLE);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yueta_home_user_ed);
		userPage = (UserFull) this.getIntent().getSerializableExtra(
				"mUserPage");
		// A null page returns at once because everything after this reads its fields.
		if (userPage == null || userPage.uid <= 0) {
			finish();
			if (userPage == null) {
				return;
			}
		}
		nameEdit = (EditText) findViewById(R.id.userName);
		Utils.limitInputLength(nameEdit, 30); /* 限制用户的姓名长度 */
		jobEdit = (EditText) findViewById(R.id.userJob);
		Utils.limitInputLength(jobEdit, 30); /* 限制用户的职业长度 */
		birthView = (TextView) findViewById(R.id.birth);
		signView = (TextView) findViewById(R.id.sign);
		ageView = (TextView) findViewById(R.id.age);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		pickerLayout = findViewById(R.id.pickerLayout);
		fillForm(userPage);
		// 表单填充完成
		registerSaveReceiver();// 注册保存个人设置的广播接收器
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * The receiver is still null when onCreate returned early, so unregistering is skipped in that
	 * case.
	 */
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back first closes an open birthday panel; only when the panel is hidden does the
			// default handling run.
			if (pickerLayout.getVisibility() == View.VISIBLE) {
				pickerLayout.setVisibility(View.GONE);
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPickerBack(View v) {
		pickerLayout.setVisibility(View.GONE); /* 隐藏生日选择器 */
	}

	public void onProfession(View v) {
		if (v.getTag() != null) {

			// The clicked view's tag holds the industry code; the old icon is hidden before the
			// new one is shown, so at most one marker is visible.
			String selectedIndustry = (String) v.getTag();
			if (selectedIconId != -1) {
				findViewById(selectedIconId).setVisibility(View.GONE);
			}
			int selectedIconId = industryIconId(selectedIndustry);
			if (selectedIconId > 0) {
				this.selectedIconId = selectedIconId;
				this.selectedIndustry = selectedIndustry;
				findViewById(this.selectedIconId).setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * A nick is required; after that, industry and job must come together, so an industry without
	 * a job and a job without an industry are each refused with a toast. When neither is given,
	 * userPage keeps its old job and industries. Example: job "teacher" with no icon selected
	 * passes the first check and stops at the second.
	 */
	public void onSave(View v) {
		String name = nameEdit.getText().toString().trim();
		if (name == null || name.length() == 0) {
			Toast.makeText(this, "请输入呢称", 2000).show();
			return;
		}
		userPage.nick = name;

		String job = jobEdit.getText().toString().trim();

		if (selectedIconId > 0) {
			// 选了行业图标
			if (job == null || job.length() == 0) {
				// 没输入职业
				Toast.makeText(this, "职业信息不能为空", 2000).show();
				return;
			}
			userPage.job = job;
			userPage.industries = selectedIndustry;
		}

		if (job != null && job.length() > 0) {
			// 填写了职业信息
			if (selectedIconId < 0) {
				Toast.makeText(this, "请选择行业", 2000).show();
				return;
			}
			userPage.job = job;
			userPage.industries = selectedIndustry;
		}

		saveProfile();
	}
}
