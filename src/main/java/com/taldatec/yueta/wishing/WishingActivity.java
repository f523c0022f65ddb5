/*
 * Screen where the user writes a wish over an image from the "image" extra, either as typed text
 * or as a voice recording, and chooses which of three share targets (Sina, Tencent, Qzone) to use.
 * onCreate decodes the image, finds the views and reads stored tokens to preset the three share
 * flags and their icons. The onBind handlers toggle those flags and show a bind dialog when no
 * usable token exists. onSend builds a create_wish request with the image and any voice file as
 * uploads, stores and broadcasts the wish locally, then hands sending to a SendWishRunnable thread
 * and closes.
 */
package com.taldatec.yueta.wishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.upload.FileCategory;
import com.taldatec.yueta.upload.OssUploader;
import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.TencentAuthHelper;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.util.WeiboAuthHelper;
import com.taldatec.yueta.widget.RecordCallback;
import com.taldatec.yueta.widget.VoiceWithBtnWidget;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户发心愿的界面
 * 
 */
public class WishingActivity extends BaseActivity implements RecordCallback {

	/**
	 * Request code for ShareEdActivity; onActivityResult does not check it, so any OK result
	 * carrying a "shareContent" extra replaces the share text.
	 */
	private static final int EDIT_SHARE_CONTENT_REQUST_CODE = 0;

    /**
     * In voice mode this does nothing. In text mode a blank entry is cleared with a prompt.
     * Otherwise the keyboard is hidden, the trimmed text goes to the send preview, and the editor
     * and its counter are hidden.
     */
    public void onActionGo(View view) {
     // 打字输完以后点击完成
        if(!voiceMode){
        	wishText = contentEdit.getText().toString();
        	if(wishText == null || wishText.trim().length() == 0){
        		Toast.makeText(this, "请输入您的心愿.", 2000).show();
        		contentEdit.setText("");
        	}else{
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        		sendContentText.setText(contentEdit.getText().toString().trim());
        		// Writing the trimmed text back keeps the field in step with the preview, so onEd
        		// reopens the editor with the same text.
        		contentEdit.setText(contentEdit.getText().toString().trim());
        		contentEdit.setVisibility(View.GONE);
        		charCounter.setVisibility(View.GONE);
        	}
        }
        
        
    }

    /**
     * Only OK results with data update shareContent and reach shareHelper and super. The Weibo
     * helper, once created, receives every result, including cancelled ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && data != null){
        	String editedContent = data.getStringExtra("shareContent");
        	if (editedContent != null) {
        		this.shareContent = editedContent;
        	}
        	shareHelper.onActivityResult(requestCode, resultCode, data);
        	super.onActivityResult(requestCode, resultCode, data);
        }
        if (mWeiboAuthHelper != null) {
        	mWeiboAuthHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
	    
	public void onBack(View view) {
		this.finish();
	}

	/**
	 * Turning Qzone on needs a stored Tencent token list of exactly three entries with a non-empty
	 * first entry; otherwise the QQ bind dialog opens and the flag stays off.
	 */
	public void onBindQzone(View view) {
		if (this.qzoneBound) {
			this.qzoneBound = false;
			qzoneButton.setImageResource(R.drawable.icon_qzone_gray);
		}else{
			if(tokenList != null && tokenList.size() == 3 && !TextUtils.isEmpty(tokenList.get(0))){
				qzoneBound = true;
				qzoneButton.setImageResource(R.drawable.icon_qzone);
			}else{
				this.promptQqBind(qzoneButton);
			}
		}
		this.refreshShareHint();
	}

	/**
	 * Turning Sina on depends on a() of qqToken returning true; otherwise promptSinaBind opens and
	 * the flag stays off.
	 */
	public void onBindSINA(View view) {
		if (this.sinaBound) {
			this.sinaBound = false;
			sinaButton.setImageResource(R.drawable.icon_sinaweibo_gray);
		} else {
			if(qqToken.a()){
				sinaBound = true;
    			sinaButton.setImageResource(R.drawable.icon_sinaweibo);
			}else{
				promptSinaBind();
			}
		}
		this.refreshShareHint();
	}

	/**
	 * Tencent Weibo uses the same token-list check as Qzone, so one QQ binding enables both.
	 */
	public void onBindTT(View view) {
		if (this.tencentBound) {
			this.tencentBound = false;
			tencentButton.setImageResource(R.drawable.icon_tencentweibo_gray);
		} else {
			if(tokenList != null && tokenList.size() == 3 && !TextUtils.isEmpty(tokenList.get(0))){
				tencentBound = true;
				tencentButton.setImageResource(R.drawable.icon_tencentweibo);
			}else{
				promptQqBind(tencentButton);
			}
		}
		this.refreshShareHint();
	}

	public void onChar(View view) {
		// 只有录音组件处于状态 1 或 10 时才切换到文字输入
		if (voiceWidget.state != 1
				&& this.voiceWidget.state != 10) {
			return;
		}
		this.switchInputMode(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.logError("", "onCreate  WishingActivity");
		context = this;
		// Without extras, background, imagePath and shareHelper stay null, and the layout still
		// loads with an empty background.
		if (getIntent() != null && getIntent().getExtras() != null) {
			imageUri = (Uri) getIntent().getExtras().get("image");
            // A missing image only shows a toast; background stays null and setup continues.
            try {
                InputStream imageStream = getContentResolver().openInputStream(imageUri);
                // The inner finally closes the stream whether decoding succeeds or throws; a
                // failed close is only printed.
                try {
                    background = BitmapFactory.decodeStream(imageStream);
                } finally {
                    if (imageStream != null) {
                        try {
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "读取图片失败，请重新再试", 2000).show();
                e.printStackTrace();
            }
            shareHelper = new TencentAuthHelper(this, YuetaApp.getInstance().getTencentAuth());
            imagePath = Utils.getFilePathFromUri(this, imageUri);
            Util.logError("", "imageFileUri:" + imageUri );
            Util.logError("", "imageFilePath:" + imagePath );
		}
        // Android requires requestWindowFeature before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wishing);
        
        bgImage = (ImageView) findViewById(R.id.bg_image);
        
        // The image height is set to the visible frame's width, so with a parent as wide as the
        // frame the area is square: a 1080-pixel-wide frame gives 1080 by 1080.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, visibleFrame.width());
        bgImage.setLayoutParams(params);

        bgImage.setImageBitmap(background);
        writeView = this.findViewById(R.id.wish_write);
        sendView = this.findViewById(R.id.wish_send);
        contentEdit = (EditText)this.findViewById(R.id.content);
        charCounter = (TextView)this.findViewById(R.id.characterNmber);
        sendContentText = (TextView)this.findViewById(R.id.sendContent);
        // The wish text limit is 100, with charCounter as the counter and an InputTextWatcher
        // bound to this activity.
        Utils.limitInputLengthWithCounter(contentEdit, 100, charCounter, new InputTextWatcher(this));
        voiceWidget = (VoiceWithBtnWidget)this.findViewById(R.id.voiceWithBtnWidget);
        voiceWidget.setVoiceListener(this);
        voiceButton = (ImageButton)this.findViewById(R.id.synopsisVoiceBtn);
        charButton = (ImageButton)this.findViewById(R.id.synopsisCharBtn);
        titleText = (TextView)this.findViewById(R.id.synopsisTitle);
        sendButtonLayout = this.findViewById(R.id.sendbtn);
        // The screen starts in voice mode. switchInputMode uses the views found above, so it must
        // run after them.
        this.switchInputMode(true);
        
    	wishData = new WishSummary();
    	final MsgValues loginUserInfo = UserInfoKeeper.getLoginInfo(this);
    	// With no stored login info, none of the share views, tokens or hints below are set up,
    	// and all three flags keep their default false.
    	if (loginUserInfo != null) {
    		if (loginUserInfo != null) {
				wishData.nick = loginUserInfo.getText("nick");
				wishData.avatarUrl = Util.appendSuffixToFileName(loginUserInfo.getText("head_img"), "_64_64");
    		}
    		sinaButton = (ImageView) findViewById(R.id.btn_sina);
    		tencentButton = (ImageView) findViewById(R.id.btn_tencentweibo);
    		qzoneButton = (ImageView) findViewById(R.id.btn_qzone);
    		shareHint = (TextView)findViewById(R.id.sharePr);
    		shareIcon = (ImageView)findViewById(R.id.icon);
    		AuthStore.getTencentToken(this);
    		// A usable list has exactly three entries (access token, openid, expiry, in the order
    		// handleTencentAuth writes them) and a non-empty first entry; this one check sets both
    		// Tencent and Qzone.
    		tokenList = (ArrayList<String>) AuthStore.getTencentToken(this);
    		if(tokenList != null && tokenList.size() == 3 && !TextUtils.isEmpty(tokenList.get(0))){
    			tencentBound = true;
                qzoneBound = true;
                Util.logError("", "tencentInfo :" + tokenList.get(1) + " "+ tokenList.get(2));
    		}else{
    			tencentBound = false;
                qzoneBound = false;
    		}
    		// Sina state comes from a() on the stored Sina token, which is held in the field named
    		// qqToken.
    		qqToken = AuthStore.getSinaToken(this);
            if(qqToken.a()){
            	sinaBound = true;
            }else{
            	sinaBound = false;
            }
            // The default share text comes from resources; ShareEdActivity can replace it through
            // onActivityResult.
            shareContent = getString(R.string.sharecontent);
    		// Icons and hint are drawn from the flags just computed, so these calls must follow
    		// the token checks.
    		updateSinaIcon();
    		updateTencentIcon();
    		updateQzoneIcon();
    		refreshShareHint();
    		
		}
        
	}

    /**
     * Clears the preview and shows the editor and counter again; the field still holds the trimmed
     * text written by onActionGo.
     */
    public void onEd(View view) {
    	sendContentText.setText("");
    	contentEdit.setVisibility(View.VISIBLE);
    	charCounter.setVisibility(View.VISIBLE);
    }

    /**
     * Share text can only be edited while at least one target is on; the edited text returns
     * through onActivityResult.
     */
    public void onEdShare(View view) {
    	if(!sinaBound && !tencentBound && !qzoneBound){
    		return;
    	}
    	Intent intent = new Intent();
        intent.setClass(this, ShareEdActivity.class);
        intent.putExtra("imageFilePath", imagePath);
        this.startActivityForResult(intent, EDIT_SHARE_CONTENT_REQUST_CODE);
    }

    /**
     * A text wish is type 1 and needs non-blank trimmed text. In voice mode type 2 is sent
     * directly.
     */
    public void onSend(View view) {
    	if(!voiceMode){
    		wishText = contentEdit.getText().toString().trim();
    		if(wishText == null || wishText.length() == 0){
                Toast.makeText(this, "请输入您的心愿.", 2000).show();
    		}else{
    			sendWish(1);
    		}
       	}else{
       		sendWish(2);
       	}
    }

    public void onVoice(View view) {
        this.switchInputMode(true);
    }

    /**
     * The recording callbacks hide the send view while recording and show it again, together with
     * the send button layout, when recording finishes.
     */
    @Override
    public void onRecordFinish() {
        sendButtonLayout.setVisibility(View.VISIBLE);
        sendView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordStart() {
        sendView.setVisibility(View.GONE);
    }
    
    Handler handler = new WishingHandler(this);
    
    private Rect visibleFrame = new Rect();
    
    private View writeView;
    View sendView;
    
    Bitmap background;
    private Uri imageUri;
    
    String imagePath;

    EditText contentEdit;
    TextView charCounter;
	TextView sendContentText;
    WishSummary wishData;
    MsgValues requestParams;
    private ImageView bgImage;
    
    VoiceWithBtnWidget voiceWidget;
    View sendButtonLayout;

    private ImageButton voiceButton;
    private ImageButton charButton;
    private TextView titleText;
    /**
     * True while the voice widget is the active input; decides the wish type in onSend and whether
     * onActionGo acts.
     */
    private boolean voiceMode;
    private String WISHING_ACTION = "com.taldatec.yueta.wishing.WISHING";

    ImageView sinaButton;
    ImageView tencentButton;
    ImageView qzoneButton;
    
    /**
     * Share flags, preset from stored tokens in onCreate and toggled by the onBind handlers;
     * refreshShareHint and onEdShare read them.
     */
    boolean sinaBound;
    boolean tencentBound;
    boolean qzoneBound;
	private TextView shareHint;
	private ImageView shareIcon;
    
	/**
	 * Stored Sina token; onCreate and onBindSINA test it through a(), and handleSinaAuth replaces
	 * it.
	 */
	private com.c.a.a.a_2 qqToken;
	/**
	 * Tencent token entries in the order access token, openid, expiry; handleTencentAuth
	 * overwrites them in place.
	 */
	private ArrayList<String> tokenList;

	TencentAuthHelper shareHelper;
	WeiboAuthHelper mWeiboAuthHelper;
	Context context;
	/**
	 * Upload item of the voice file for the current send; sendWish resets it to null, and it stays
	 * null for text wishes.
	 */
	UploadFile contentUploadItem;
    /**
     * Starts as the resource default from onCreate and is replaced by text returned from
     * ShareEdActivity.
     */
    String shareContent;
	String wishText;
    /**
     * A Sina token is built from the bundle strings. Only a valid token is saved and used to request
     * the user's info.
     */
    void handleSinaAuth(Bundle bundle) {

        // Any of these is null when the bundle lacks the key.
        String accessToken = bundle.getString("access_token");
        String expiresIn   = bundle.getString("expires_in");
        String uid = bundle.getString("uid");
        Util.logError("", "=======>" + (accessToken != null));
        com.c.a.a.a_2 qqToken = new com.c.a.a.a_2(accessToken, expiresIn);
        // The field is replaced even when a() returns false, so onBindSINA then tests this newest
        // token, not the stored one.
        this.qqToken = qqToken;
        if (qqToken.a()) {
            requestQqInfo(qqToken, uid);
            AuthStore.saveSinaToken(this, qqToken);
        }
    }

    /**
     * The pressed icon goes to ImageSelectDialogListener together with this activity; cancel goes
     * through DismissDialogListener.
     */
    private void promptQqBind(final ImageView view) {
        new AlertDialog.Builder(this)
        .setTitle("您还未绑定QQ帐户")
        .setMessage("绑定后可同步分享您的心愿")
        .setPositiveButton(android.R.string.ok, new ImageSelectDialogListener(this, view))
        .setNegativeButton(android.R.string.cancel, new DismissDialogListener(this))
        .create()
        .show();
    }

    /**
     * uid must be a decimal number; Long.parseLong throws NumberFormatException for null or
     * non-numeric text.
     */
    private void requestQqInfo(com.c.a.a.a_2 qqToken, String uid) {
        new com.c.a.a.a.b(qqToken).a(Long.parseLong(uid), new WeiboUserInfoCallback(this));
    }

	/**
	 * The broadcast carries the whole WishSummary, and sendWish sends it before the background
	 * send starts.
	 */
	private void sendWishBroadcast(WishSummary mWish) {
		Util.logError("", "sendSendWishBroadcast");
		Intent intent = new Intent("com.taldatec.yueta.sendwish.action.toui");
		intent.putExtra("com.taldatec.yueta.key.sendwish", mWish);
		sendBroadcast(intent);
	}
    
	/**
	 * The token is saved first, then the three list entries are overwritten with set(), which
	 * needs tokenList to exist and hold at least three entries. A missing JSON key stops the
	 * method at that point, and the exception is only printed.
	 */
	void handleTencentAuth(JSONObject values) {
		try{
			AuthStore.saveTencentToken(this, values.getString(
					"access_token"), values.getString("openid"), values.getString("expires_in"));
			tokenList.set(0, values.getString(
					"access_token"));
			tokenList.set(1, values.getString("openid"));
			tokenList.set(2, values.getString("expires_in"));
			shareHelper.requestUserInfo(new NicknameRequestListener(this));
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Sets voiceMode and swaps the title, the visible panel and the highlighted button. In voice
	 * mode the send area shows only when the widget is in state 10; in text mode it shows only
	 * after onActionGo has hidden the editor.
	 */
	private void switchInputMode(boolean voice) {
		this.voiceMode = voice;
		if (voice) {
			if (this.voiceWidget.state == 10) {
				this.sendButtonLayout.setVisibility(View.VISIBLE);
				this.sendView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the button layout's space reserved while the send view is
				// removed with GONE.
				this.sendButtonLayout.setVisibility(View.INVISIBLE);
				this.sendView.setVisibility(View.GONE);
			}

			this.titleText.setText("语音心愿");
			this.writeView.setVisibility(View.GONE);
			this.voiceWidget.setVisibility(View.VISIBLE);

			this.voiceButton.setImageResource(R.drawable.icon_microphone_middle);
			this.voiceButton.setBackgroundResource(R.drawable.btn_sign_circle_yellow_seletor);

			this.charButton.setImageResource(R.drawable.icon_write_middle_white);
			this.charButton.setBackgroundResource(R.drawable.btn_sign_circle_white_seletor);

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		} else {
				if(contentEdit.getVisibility() == View.GONE){
					this.sendButtonLayout.setVisibility(View.VISIBLE);
					this.sendView.setVisibility(View.VISIBLE);
				}else{
					this.sendButtonLayout.setVisibility(View.INVISIBLE);
					this.sendView.setVisibility(View.GONE);
				}

			this.titleText.setText("文字心愿");
			this.writeView.setVisibility(View.VISIBLE);
			this.voiceWidget.setVisibility(View.GONE);

			this.voiceButton.setImageResource(R.drawable.icon_microphone_middle_white);
			this.voiceButton.setBackgroundResource(R.drawable.btn_sign_circle_white_seletor);

			this.charButton.setImageResource(R.drawable.icon_write_middle);
			this.charButton.setBackgroundResource(R.drawable.btn_sign_circle_yellow_seletor);

			// Focus is requested first, then ShowKeyboardTask runs on a Timer thread 300 ms later,
			// after the writing panel has been made visible.
			contentEdit.requestFocus();
			new Timer().schedule(new ShowKeyboardTask(this), 300);
		}
	}

    
	/**
	 * Encodes as JPEG at quality 90 in memory. Closing a ByteArrayOutputStream has no effect, so
	 * toByteArray still returns the bytes after close.
	 */
	public static byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		try {
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return os.toByteArray();
	}
	    
	/**
	 * Hint text and icon follow the three flags, so this is called after every flag change.
	 */
	final void refreshShareHint(){
		if(sinaBound==true || tencentBound ==true || qzoneBound ==true){//如果绑定其中一个设置成对号
			shareIcon.setVisibility(View.VISIBLE);
			shareHint.setText("我刚刚用#暖暖#许下了一个心愿");
			
		}else{
			shareHint.setText("点亮图标，分享心愿");
			shareIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * These three helpers redraw icons from the flags at start-up; the bind handlers set their
	 * icons directly.
	 */
	private void updateSinaIcon() {
		if (sinaBound) {
			sinaButton.setImageResource(R.drawable.icon_sinaweibo);
		} else {
			sinaButton.setImageResource(R.drawable.icon_sinaweibo_gray);
		}
	}
	private void updateTencentIcon() {
		if (tencentBound) {
			tencentButton.setImageResource(R.drawable.icon_tencentweibo);
		} else {
			tencentButton.setImageResource(R.drawable.icon_tencentweibo_gray);
		}
	}
	private void updateQzoneIcon() {
		if (qzoneBound) {
			qzoneButton.setImageResource(R.drawable.icon_qzone);
		} else {
			qzoneButton.setImageResource(R.drawable.icon_qzone_gray);
		}
	}
	/**
	 * OK goes to WeiboAuthClickListener bound to this activity; cancel goes to
	 * DismissDialogListener2.
	 */
	private void promptSinaBind(){
		new AlertDialog.Builder(this)
		.setTitle("您还未绑定新浪微博帐户")
		.setMessage("绑定后可同步分享您的心愿")
		.setPositiveButton(android.R.string.ok, new WeiboAuthClickListener(this))
		.setNegativeButton(android.R.string.cancel, new DismissDialogListener2(this))
		.create()
		.show();
	}
	
	/**
	 * The request has action a and controller c plus payload map p, with the image and, for voice,
	 * the recording added as files. Type 1 uses wishText as content; type 2 uses the voice upload
	 * URL.
	 */
	public void sendWish(int wishType){
        requestParams = new MsgValues();
        requestParams.putString("a", "create_wish");
        requestParams.putString("c", "wish");

        UploadFile wishImageUpItem = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid(), imagePath, FileCategory.Wish);
        requestParams.addFile(wishImageUpItem);
        
        // The local image is stored in BitmapCache under its upload URL. If the file is missing,
        // the error is printed and the send goes on.
        try {
			BitmapCache.saveStream(wishImageUpItem.getUrl(), new FileInputStream(imagePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        contentUploadItem = null;
        MsgValues wishObj = new MsgValues();
    	wishObj.putInteger("sponsor_user_id", Integer.valueOf(YuetaApp.getInstance().getLoginUid()));
        wishObj.putInteger("type", wishType);
    	if(wishType == 1){
    		wishObj.putString("content", wishText);
    	}else{//voice
            contentUploadItem = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid(), voiceWidget.recordPath, FileCategory.Wish);

            requestParams.addFile(contentUploadItem);//add file to msg中。
        	wishObj.putString("content", contentUploadItem.getUrl());
    	}
    	wishObj.putString("image_url", wishImageUpItem.getUrl());
    	// record_time is sent for text wishes too, taken from whatever value the voice widget
    	// holds.
    	wishObj.putInteger("record_time",voiceWidget.recordTime);
        
        requestParams.putMap("p", wishObj);
        
        wishData.type = wishType;
        if(wishType == 1){
        	wishData.content = wishText;
        }else{
        	if(contentUploadItem != null){
	        	wishData.content = contentUploadItem.getUrl();
        	}
        	wishData.extra = voiceWidget.recordPath;
    		wishData.recordTime = voiceWidget.recordTime;
        }
    	wishData.uid = YuetaApp.getInstance().getLoginUid();
        // The local row keeps the local file path, while the request payload carries the upload
        // URL.
        wishData.imageUrl = imagePath;
        // Time in seconds adjusted by the app's offset, truncated to int: an offset of -2000 ms
        // and a clock of 10000000 ms give 9998000 / 1000 = 9998.
        wishData.time = (int)((YuetaApp.getInstance().getTimeOffset() + System.currentTimeMillis()) / 1000);
        // serialNumber is read from key n of requestParams, tying the stored row to this request.
        wishData.serialNumber = requestParams.getLongValue("n");
    	Util.logError("", "mWish.n:" + wishData.serialNumber + " mWish.time:" + wishData.time);
        wishData.sendStatus = 2;
        MsgValues loginUserInfo = UserInfoKeeper.getLoginInfo(context);
        wishData.headImg = loginUserInfo.getText("head_img");
        wishData.avatarUrl = Util.appendSuffixToFileName(wishData.headImg, "_64_64");
        // sex defaults to 2 when the login info lacks it; loginUserInfo is used here without a
        // null check.
        wishData.sex = loginUserInfo.getInt("sex", 2);
        
        YuetaDatabaseHelper dbHelper = YuetaDatabaseHelper.getInstance(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
    
        // The row is inserted with sendStatus 2 and broadcast before any network work begins.
        dbHelper.insertWishSend(db, wishData);
        sendWishBroadcast(wishData);

		// The runnable gets this activity, the type and the image upload item; finish() follows at
		// once without waiting for it.
		new Thread(new SendWishRunnable(this, wishType, wishImageUpItem)).start();
        this.finish();
	}
}
