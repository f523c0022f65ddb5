/*
 * Collects a new user's first profile (nickname, gender, birthday and head image) and submits it
 * through MessageQueueService as a first_update request for the user controller. onCreate
 * registers a ProfileSaveReceiver on fillInfoAction and saves a default picture to the camera
 * folder for sharing. It then builds the views and listeners and restores the image URI and login
 * extras from saved state. State is kept in package-visible fields and view tags. The gender
 * group's tag is read as no_checked, checked_man or checked_woman, and the head view's tag stays
 * "default" until a decoded crop result arrives in onActivityResult. submitInfo sends nothing
 * until both tags have changed.
 */
package com.taldatec.yueta.user;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.dialog.PhotoCapture;
import com.taldatec.yueta.dialog.PhotoPicker;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.upload.FileCategory;
import com.taldatec.yueta.upload.OssUploader;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.ShareSender;
import com.taldatec.yueta.util.TencentShareHelper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.wishing.WishingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoFillActivity extends BaseActivity {
    EditText nickNameEdit;
    DatePicker birthDatePicker;
    private RadioGroup genderGroup;
    private TextView birthdayText;
    private TextView ageText;
    private TextView constellationText;
    /**
     * The birth date defaults to year 1990, month 1, day 1, matching the labels set in initViews.
     * submitInfo treats all three being zero as no date chosen.
     */
    int birthDay = 1;
    int birthMonth = 1;
    int birthYear = 1990;

    private void initViews() {
        nickNameEdit = (EditText) findViewById(R.id.regist_name);
        birthLayout = ((LinearLayout) findViewById(R.id.birth_layout));
        genderGroup = ((RadioGroup) findViewById(R.id.radioGroup));
        birthDatePicker = ((DatePicker) findViewById(R.id.date_picker));
        birthdayText = ((TextView) findViewById(R.id.birthday));
        ageText = ((TextView) findViewById(R.id.old));
        constellationText = ((TextView) findViewById(R.id.constellation));
        headImageView = ((IconWidget) findViewById(R.id.head_image));
        // The "default" tag marks that no head image has been chosen. submitInfo refuses to submit
        // while it remains.
        headImageView.setTag("default");
        headImageView.showIcon(R.drawable.headborder_circle_white,
                BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_head_default));
        genderGroup.setTag("no_checked");
        setBirthInfo("1990-1-1", "23", "摩羯座");
        // When an access token is set, it is used as the prefilled nickname, and the cursor is
        // placed after its last character.
        if (YuetaApp.getInstance().getAccessToken() != null) {
            nickNameEdit.setText(YuetaApp.getInstance().getAccessToken());
            nickNameEdit.setSelection(YuetaApp.getInstance().getAccessToken().length());
            Util.logError("", "QQ_NICKNAME" + YuetaApp.getInstance().getAccessToken());
        }
        // When an open id is set, it is used as the key and URL for a head image download. Its
        // cached bitmap is evicted and headLoadCallback is bound to headImageView for that key
        // before the download is enqueued.
        if (YuetaApp.getInstance().getOpenId() != null) {
            Util.logError("", "HEAD_IMAGE_URL" + YuetaApp.getInstance().getOpenId());
            BitmapCache.evict(YuetaApp.getInstance().getOpenId());
            headLoadCallback.bindView(YuetaApp.getInstance().getOpenId(), headImageView);
            DownloadManager.getInstance().enqueue(this, new ViewDownloadTask(YuetaApp.getInstance().getOpenId(), null, headLoadCallback));
        }

        // progressDialog is created only here, so submitFirstUpdate must not run before initViews
        // has finished.
        progressDialog = new LoadingDialog(this);
        bindNickNameWatcher();
    }

    private void bindNickNameWatcher() {
        nickNameEdit.addTextChangedListener(new NicknameLengthWatcher(this));
    }

    final void setBirthInfo(String birthday, String age, String constellation) {
        birthdayText.setText(birthday);
        ageText.setText(age);
        constellationText.setText(constellation);
    }

    private void bindListeners() {
        // The group is cleared before its listener is attached, so this clearCheck does not
        // trigger GenderCheckListener.
        genderGroup.clearCheck();
        genderGroup.setOnCheckedChangeListener(new GenderCheckListener(this));
        birthLayout.setOnClickListener(new ShowPanelClickListener(this));
        // DatePicker months are zero-based, so 0 here is January, in line with birthMonth's
        // default of 1.
        birthDatePicker.init(1990, 0, 1, new BirthdayChangeListener(this));
    }

    /**
     * Builds a titleless dialog offering camera and album choices. Each click listener is given
     * this same dialog instance.
     */
    private void showHeadImageDialog() {
        Dialog dialog = new Dialog(UserInfoFillActivity.this, R.style.CustomDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_get_image, null);
        view.findViewById(R.id.fromCamera).setOnClickListener(new CameraPickClickListener(this, dialog));
        view.findViewById(R.id.fromLoc).setOnClickListener(new AlbumPickClickListener(this, dialog));
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Returns true when the picked date is on or before 1 January 1913. birthDate is set to
     * midnight, while earlyDate keeps the current time of day. For example, picking 1913-01-01
     * gives midnight of that day, which is before earlyDate's time on the same day, so the result
     * is true.
     */
    final boolean isTooEarlyDate(DatePicker picker) {
        Calendar earlyDate = Calendar.getInstance();
        earlyDate.set(1913, 0, 1);
        Calendar birthDate = Calendar.getInstance();
        birthDate.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
        return (birthDate.before(earlyDate)) || (birthDate.equals(earlyDate));
    }

    /**
     * Returns true when the picked date at 00:00:00 is after the current moment. Picking today
     * gives midnight, which is before now, so today does not count as a future date.
     */
    boolean isFutureDate(DatePicker picker) {
        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();
        birthDate.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
        return (birthDate.after(today)) || (birthDate.equals(today));
    }

    /**
     * Stays 0 until submitInfo maps the group tag: checked_man gives 1 and checked_woman gives 2.
     */
    private int gender = 0;

    private void submitInfo() {
        String nickName = nickNameEdit.getText().toString().trim();
        if(genderGroup.getTag().equals("checked_man")){
            gender = 1;
        }else if(genderGroup.getTag().equals("checked_woman")){
            gender = 2;
        }
        // Checks run in order: empty nickname, all-zero birth date, unchosen gender tag, then the
        // default head image. The first failure shows its toast and returns without sending.
        if (nickName.length() != 0 && nickName != null) {
            if (birthDay == 0 && birthMonth == 0 && birthYear == 0) {
                Toast.makeText(this,"请选择您的生日",0).show();
            } else if (genderGroup.getTag().equals("no_checked")) {
                Toast.makeText(this,"请选择您的性别",0).show();
            } else if (headImageView.getTag().equals("default")) {
                Toast.makeText(this,"请上传头像照片",0).show();
            } else {
                YuetaApp app = YuetaApp.getInstance();
                // headImageUrl is passed along, but submitFirstUpdate fills head_img from the
                // uploaded file's URL.
                submitFirstUpdate(app.getLoginUid(), birthDay, birthMonth, birthYear, headImageUrl, gender, nickName);
            }
        } else {
            Toast.makeText(this,"昵称不能为空！",0).show();
        }

    }


    /**
     * Converts the map client's E6 coordinates to degrees; for example, 39916000 becomes "39.916".
     * With no location, both values stay null and the share is sent without them. The image shared
     * is the default picture saved in onCreate.
     */
    final void shareWithLocation() {
        GeoPoint location = YuetaApp.getInstance().getMapClient().getGeoPoint();
        String latitude = null;
        String longitude = null;
        if (location != null) {
            double latE6d = location.getLatitudeE6();
            latitude =  String.valueOf(latE6d / 1E6d);
            double lonE6d = location.getLongitudeE6();
            longitude =  String.valueOf(lonE6d / 1E6d);
        }
        ShareSender sender = new ShareSender(this, new WeiboLogListener(this));
        sender.share(getString(R.string.firs_login_share), headImageFilePath, latitude, longitude);
        Util.logError("","----------"+headImageFilePath);
    }

    /**
     * Publishes the bundled default picture, compressed by WishingActivity.compressBitmap, through
     * the Tencent auth object, with FillRequestListener receiving the result.
     */
    final void shareDefaultImage() {
        TencentShareHelper helper = new TencentShareHelper(YuetaApp.getInstance().getTencentAuth());
        helper.publishPicture(getString(R.string.firs_login_share), WishingActivity.compressBitmap(this.defaultPicture), new FillRequestListener(this));
    }

    private Bitmap defaultPicture;
    /**
     * Static, so the path is built once, from the external storage root, when the class loads.
     */
    private static final File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    File headImageFile;
    private String headImageFilePath;
    private BitmapImageHandler avatarLoadCallback = new AvatarImageListener(this);
    private BitmapImageHandler headLoadCallback = new HeadImageLoadListener(this);

    /**
     * Writes bitmap as a JPEG at quality 90 to a new timestamped file under cameraDir and points
     * headImageFile at it. If compression fails or any write or close throws, the file is deleted,
     * but headImageFile still names it.
     */
    void saveHeadBitmap(Bitmap bitmap) {
        // The result is ignored. If the folder cannot be made, opening the stream throws and the
        // save counts as failed.
        cameraDir.mkdirs();
        headImageFile = new File(cameraDir, buildImageFileName());
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            fos = new FileOutputStream(headImageFile);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (Exception error) {
            error.printStackTrace();
            saved = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }
        }
        if (!saved) {
            headImageFile.delete();
        }
    }

    private String buildImageFileName() {
        Date dateTaken = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text, so the name is IMG_, then the date and time to the
        // second, then .jpg. Two saves within the same second get the same name.
        String filename = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(dateTaken) + ".jpg";
        return filename;
    }

    IconWidget headImageView;
    private LinearLayout birthLayout;
    LoadingDialog progressDialog;

    /**
     * These login extras come from the starting intent in onCreate and survive recreation through
     * onSaveInstanceState.
     */
    String loginToken;

    /**
     * Used both for the receiver's filter and for registerNamedHandler; the reply arrives only
     * while the two match.
     */
    String fillInfoAction = "com.taldatec.yueta.user.UserInfoFillActivity.fillInfo";

    private BroadcastReceiver fillInfoReceiver;

    public void registerFillInfoReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(fillInfoAction);
        fillInfoReceiver = new ProfileSaveReceiver(this);
        registerReceiver(fillInfoReceiver, filter);
    }

    public void submitFirstUpdate(int uid, int birth_day, int birth_month, int birth_year, String headImage, int sex, String nickName) {
        progressDialog.showMessage("资料完善中,请稍等...");
        // Posts FillTimeoutTask 20 seconds ahead on a Handler for the calling thread's looper. It
        // is posted whether or not a reply comes first.
        new Handler().postDelayed(new FillTimeoutTask(this), 20000L);
        MsgValues msg = new MsgValues();
        msg.putString("a", "first_update");
        msg.putString("c", "user");

        // Uploads from headImagePath, which only a successful crop result sets, using the app's
        // login uid rather than the uid argument. The upload's URL is what goes into head_img.
        UploadFile f = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid(), headImagePath, FileCategory.Avastar);
        msg.addFile(f);

        MsgValues p = new MsgValues();
        p.putString("uid", String.valueOf(uid));
        p.putString("nick", nickName);
        p.putString("head_img", f.getUrl());
        // sex is the only integer entry; the birth day, month and year are sent as strings.
        p.putInteger("sex", sex);
        p.putString("birth_day", String.valueOf(birth_day));
        p.putString("birth_month", String.valueOf(birth_month));
        p.putString("birth_year", String.valueOf(birth_year));
        msg.putMap("p", p);
        MessageQueueService.registerNamedHandler(this, false, "first_update", "user", fillInfoAction);
        MessageQueueService.sendMessage(this, msg);
    }

    String headImagePath;
    PhotoCapture pickImageHelper;
    PhotoPicker cropImageHelper;
    private Uri cropImageUri;


    /**
     * Only RESULT_OK is handled. Codes 17 and 19 go to PhotoCapture, 18 and 20 go to PhotoPicker,
     * and 21 carries the cropped image's Uri in the "Uri" extra.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap headImage = null;
        Util.logError("", "requestCode" + requestCode);
        Util.logError("", "resultCode" + resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 17 || requestCode == 19) {
                pickImageHelper.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 18 || requestCode == 20) {
                cropImageHelper.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 21) {
                // The stream is decoded and closed in finally. A missing file leaves headImage
                // null, which triggers the failure toast below.
                cropImageUri = data.getParcelableExtra("Uri");
                Util.logError("", "---------" + cropImageUri);
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(cropImageUri);
                    headImage = BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A failed decode returns early, skipping the super call below.
                if (headImage == null) {
                    Toast.makeText(UserInfoFillActivity.this, "生成图片失败", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // On success the bitmap is shown, its file path is kept for the upload, and
                    // the tag changes so submitInfo accepts the image.
                    headImageView.setImageBitmaConvert(headImage);
                    headImagePath = Utils.getFilePathFromUri(this, cropImageUri);
                    headImageView.setTag("head_img");
                }
            }

            // Reached for every OK result except a failed decode; results that are not OK never
            // reach super.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    String headImageUrl;
    String userName;
    String password;

    /**
     * Going back opens UserShowLoginActivity instead of returning to the previous screen, then
     * finishes this activity.
     */
    public void onBack(View paramView) {
        Intent intent = new Intent(UserInfoFillActivity.this, UserShowLoginActivity.class);
        this.startActivity(intent);
        UserInfoFillActivity.this.finish();
    }

    Drawable maleWhiteIcon;
    Drawable maleGrayIcon;
    Drawable femaleWhiteIcon;
    Drawable femaleGrayIcon;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before anything can send a first_update request, and
        // onDestroy unregisters it.
        this.registerFillInfoReceiver();
        setContentView(R.layout.user_regist_info);

        maleWhiteIcon = getResources().getDrawable(R.drawable.icon_male_white);
        maleGrayIcon = getResources().getDrawable(R.drawable.icon_male_gray);
        femaleWhiteIcon = getResources().getDrawable(R.drawable.icon_female_white);
        femaleGrayIcon = getResources().getDrawable(R.drawable.icon_female_gray);

        userName = getIntent().getStringExtra("uname");
        password = getIntent().getStringExtra("pword");
        loginToken = getIntent().getStringExtra("token");
        Util.logError("", "-----uname" + userName);
        defaultPicture = BitmapFactory.decodeResource(getResources(), R.drawable.default_pic);
        // Saves the default picture once per creation. Its path is kept in headImageFilePath even
        // if the save failed and the file was deleted.
        saveHeadBitmap(defaultPicture);
        headImageFilePath = Utils.getFilePathFromUri(this, Uri.fromFile(headImageFile));

        // initViews must come before bindListeners, because the listeners attach to the views it
        // looks up.
        this.initViews();
        this.bindListeners();

        params = new MsgValues();

        this.cropImageHelper = new PhotoPicker(this);
        this.pickImageHelper = new PhotoCapture(this);
        // Saved values replace the intent extras for uname, pword and token. A non-empty saved
        // image URI is restored into both helpers with a 640 by 640 target and the 82, 82 values
        // as given.
        if (savedInstanceState != null) {
            String headUri;
            headUri = savedInstanceState.getString("imageUri");
            if (headUri != null && headUri.length() > 0) {
                this.pickImageHelper.setPhotoUri(headUri);
                this.cropImageHelper.setImageUri(headUri);
                this.cropImageHelper.configureCrop(this, Integer.valueOf(0), false, 640, 640, 82, 82);
                this.pickImageHelper.setTargetSize(this, 0, 640, 640, 82, 82);
            }
            userName = savedInstanceState.getString("uname");
            password = savedInstanceState.getString("pword");
            loginToken = savedInstanceState.getString("token");

        }
    }

    MsgValues params;

    @Override
    protected void onDestroy() {
        unregisterReceiver(fillInfoReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After opening UserShowLoginActivity and finishing, the key event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(UserInfoFillActivity.this, UserShowLoginActivity.class);
            this.startActivity(intent);
            UserInfoFillActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onRegist(View v) {
        submitInfo();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both helpers write the same imageUri key, so a non-empty crop URI replaces the capture
        // URI.
        if (this.pickImageHelper.getPhotoUri() != null && this.pickImageHelper.getPhotoUri().toString().length() > 0) {
            outState.putString("imageUri", this.pickImageHelper.getPhotoUri().toString());
        }
        if (this.cropImageHelper.getImageUri() != null && this.cropImageHelper.getImageUri().toString().length() > 0) {
            outState.putString("imageUri", this.cropImageHelper.getImageUri().toString());
        }
        outState.putString("uname", userName);
        outState.putString("pword", password);
        outState.putString("token", loginToken);
        super.onSaveInstanceState(outState);
    }

    public void selectMyHead(View v) {
        showHeadImageDialog();
    }

    /**
     * Toggles the soft keyboard: it shows the keyboard if hidden and hides it if shown.
     */
    public void showSoftInput(View paramView) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService("input_method");
        imm.toggleSoftInput(0, 2);
    }

}
