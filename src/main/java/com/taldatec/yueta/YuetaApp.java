/*
 * Application singleton that wires the app together at startup: it stores itself in the static
 * instance, restores the auth session from AuthStore, registers two broadcast receivers, starts
 * MessageQueueService with or without stored credentials, builds the chat, contact and push
 * managers and registers two queue handlers. After that it serves as shared state: the server
 * clock offset, temp-file naming, SharedPreferences flags for forced logout, new messages and the
 * sex filter, network type lookup, and the foreground check used to choose between an immediate
 * alert and a deferred logout.
 */
package com.taldatec.yueta;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.taldatec.mapapi.LocationService;
import com.taldatec.yueta.chatnotify.ChatMessageManager;
import com.taldatec.yueta.chatnotify.ContactManager;
import com.taldatec.yueta.chatnotify.PushNotifier;
import com.taldatec.yueta.service.MessageHandler;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.TencentAuthHelper;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;
import com.tencent.tauth.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YuetaApp extends Application {

	/**
	 * Computed once at class load from external storage; getTempDir falls back to the cache dir
	 * when that storage is not mounted.
	 */
	public static final String tempDir=new File(Environment.getExternalStorageDirectory(),"Android/data/com.taldatec.yueta/temp").toString();
	
	private String accessToken;
	private String openId;
	private c tencentAuth;
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	public static YuetaApp instance;
	
	private BroadcastReceiver authReceiver = new AppBroadcastReceiver(this);
	private BroadcastReceiver syncReceiver = new RefreshDataReceiver(this);
	
	/**
	 * Field names differ from their types: wishManager holds a ContactManager and contactManager a
	 * PushNotifier, and the getters follow the field names.
	 */
	ChatMessageManager chatManager;
	ContactManager wishManager;
	PushNotifier contactManager;
	
	/**
	 * Server time minus local time in milliseconds, written by AppBroadcastReceiver on a
	 * successful login; adding it to System.currentTimeMillis() estimates server time.
	 */
	long timeOffset;
	private MessageHandler tokenWrongTask;
	private MessageHandler receiveMessageTask;
	/**
	 * Last timestamp handed out by createTempFilePath, kept so generated names strictly increase.
	 */
	private long lastTimeMillis;
	private Bitmap defaultBitmap = null;	
	
	private LocationService mapClient;
	
	/**
	 * EVDO variants fold into Tel3G, UMTS and HSDPA into Com3G, and any unlisted subtype into
	 * Unknown.
	 */
	private NetworkType mapSubtypeToNetworkType(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return NetworkType.Type1xRTT;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return NetworkType.Tel2G;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return NetworkType.Edge;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NetworkType.EHRPD;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return NetworkType.Tel3G;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return NetworkType.Type2G;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return NetworkType.HSPA;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NetworkType.HSPAP;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return NetworkType.HSUPA;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetworkType.IDEN;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetworkType.LTE;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return NetworkType.Com3G;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return NetworkType.Unknown;
		}
	}
	
	// 创建临时目录并放入 .nomedia 文件
	static {
		// The .nomedia file is only created when the directory did not exist yet; any exception is
		// printed and ignored, so class loading continues.
		try{
			File dir=new File(tempDir);
			if(!dir.exists()){
				dir.mkdirs();				
				File nomedia=new File(dir,".nomedia");
				if(!nomedia.exists()){
					nomedia.createNewFile();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	public static YuetaApp getInstance() {
		return instance;
	}
	
	private File getTempDir(){	    	
    	File dir;
    	// Recreated when missing, since the static block only ran once at class load.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		dir=new File(tempDir);
    	}else{
    		dir=getCacheDir();
    	}
    	if(!dir.exists()){
    		dir.mkdirs();
    	}
    	return dir;
    }
	public String createTempFilePath(String suffix){
    	long ts=System.currentTimeMillis();
		// Names are millisecond timestamp plus suffix, and suffix is passed without a dot: two
		// calls within the same millisecond 1000 with suffix jpg yield 1000.jpg and then 1001.jpg.
		if(ts<=lastTimeMillis){
    		ts=lastTimeMillis+1;
    	}
		lastTimeMillis=ts;
    	String name=String.format("%1$s.%2$s", ts,suffix);
    	return new File(getTempDir(),name).getAbsolutePath();
	}

	/**
	 * Runs for the force_user_logout broadcast. In the foreground it clears the deferred flag and
	 * shows a non-cancelable system alert whose button runs LoginRedirectClickListener; in the
	 * background it sets the flag so isNeedForceLogout reports it later. Stored login info is
	 * removed either way.
	 */
	public void checkSingleLogin() {
		// 提示用户被其他手机登录
		if (isAppForeground()) {
			setNeedForceLogout(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("\u60a8\u7684\u5e10\u6237\u5728\u5176\u5b83\u624b\u673a\u4e0a\u767b\u5f55");
	        builder.setPositiveButton("\u786e\u5b9a", new LoginRedirectClickListener(this));
	        AlertDialog dialog = builder.create();
	        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        dialog.setCancelable(false);
	        dialog.show();
		}else{
			setNeedForceLogout(true);			
		}
		
		UserInfoKeeper.removeLoginInfo(this);
	}       
	
    public void setSexFilter(int sex){
		SharedPreferences prefs=getPrefs();
		SharedPreferences.Editor editor =prefs.edit();
		// Read back by getSexFilter, which returns 3 when nothing was stored.
		editor.putInt("com.molifang.yueta.key.wishnearby.sexfilter" ,sex);
		editor.commit();
	}
    
    public void sendReuploadWriteBroadcast(long n){
		Intent i;
		i = new Intent("com.taldatec.yueta.reupload.action.write.todb");
		// Carries the photo row key n that AppBroadcastReceiver just updated.
		i.putExtra("com.taldatec.yueta.key.reupload.write.todb",  n);
		sendBroadcast(i);
	}
	
	public void sendSendWishWriteBroadcast(ArrayList wishs){
		Intent i;
		i = new Intent("com.taldatec.yueta.sendwish.action.write.todb");
		if(wishs!=null){
		i.putExtra("com.taldatec.yueta.key.sendwish.write.todb",  wishs);
		}
		sendBroadcast(i);
	}
	
	public void setContactMessageUpdated(boolean updated) {
		SharedPreferences prefs=getPrefs();
		SharedPreferences.Editor editor =prefs.edit();
		editor.putBoolean("com.taldatec.yueta.key.contact_message_updated", updated);
		editor.commit();
	}
	
	/**
	 * 判断最顶层的activity是否为指定的类
	 */
	public  boolean isTopActivity(Class cls){
		 // getRunningTasks(1) returns at most the top task; the result is true only when that
		 // task's top activity has the class name of cls.
		 ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
	     List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	     return !tasks.isEmpty() && tasks.get(0).topActivity.getClassName().equals(cls.getName());
	}
	
	public Bitmap getDefaultBitmap() {
		// Loaded once and cached for later calls.
		if (defaultBitmap==null) {
			defaultBitmap= Util.getDefaultHeadBitmap(this);
		}
		return defaultBitmap;
	}		
	
	
	public void saveUid(int uid) {
		UserInfoKeeper.saveUid(this, uid);
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public void notifyContactMessageUpdated(boolean hasMessage) {
		// commit() writes synchronously, so the pref already holds the new value when the
		// broadcast goes out.
		setContactMessageUpdated(hasMessage);
		Intent i = new Intent("com.taldatec.yueta.action.contact_message_updated");
		sendBroadcast(i);
	}
	
	public ChatMessageManager getChatManager(){
		return this.chatManager;
	}
	

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setNeedForceLogout(boolean needForceLogout) {
		SharedPreferences prefs=getPrefs();
		SharedPreferences.Editor editor =prefs.edit();
		editor.putBoolean("com.taldatec.yueta.key.need_force_logout", needForceLogout);
		editor.commit();
	}

	public boolean isSuccessCode(int code) {
		// Success here is 10001, unlike the authentication result, which AppBroadcastReceiver
		// checks against 1.
		return code == 10001;
	}

	public ContactManager getWishManager() {
		return this.wishManager;
	}
	
	public void setHasNewMessage(boolean hasNew) {
		SharedPreferences prefs=getPrefs();
		SharedPreferences.Editor editor =prefs.edit();
		editor.putBoolean("com.taldatec.yueta.key.has_new_message", hasNew);
		editor.commit();
		
		// Broadcasting new_contact_count_updated makes TabHomeReceiver recount its badges, reading
		// hasNewMessage.
		Intent i = new Intent("com.taldatec.yueta.action.new_contact_count_updated");
		sendBroadcast(i);
	}
	
	public PushNotifier getContactManager() {
		return this.contactManager;
	}

	public int getSexFilter() {
		return getPrefs().getInt("com.molifang.yueta.key.wishnearby.sexfilter", 3);
	}
	
	public SharedPreferences getPrefs() {
		// All prefs live in one private file named after the package.
		return getSharedPreferences(getPackageName(), MODE_PRIVATE);
	}
	
	public int getLoginUid() {
		return UserInfoKeeper.getUid(this);
	}

	public LocationService getMapClient(){
		return this.mapClient;
	}
	
	public long getTimeOffset() {
		return this.timeOffset;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public String getOpenId() {
		return this.openId;
	}
	
	public c getTencentAuth() {
		return tencentAuth;
	}

	public boolean isAppForeground() {
		boolean isForeground=false;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		// Foreground means the top task's base activity belongs to this package; an empty task
		// list gives false.
		if (!tasks.isEmpty() && getPackageName().equals(tasks.get(0).baseActivity.getPackageName())) {
			isForeground=true;
		}
		return isForeground;
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned before any other setup, so getInstance works for everything created below.
		instance = this;
		
		String username = UserInfoKeeper.getUsername(this);
		String password = UserInfoKeeper.getPassword(this);
		
		/**
		 * 创建腾讯认证引擎
		 */		
		tencentAuth = c.a(TencentAuthHelper.APP_ID, this);
		// From the AuthStore token list, element 1 is passed alone when non-empty, and elements 0
		// and 2 are passed together only when both are non-empty.
		if (!TextUtils.isEmpty((CharSequence) AuthStore.getTencentToken(this).get(1))) {	
			tencentAuth.a((String) AuthStore.getTencentToken(this).get(1));
		}
		
		if (!TextUtils.isEmpty((CharSequence) AuthStore.getTencentToken(this).get(0))
				&& !TextUtils.isEmpty((CharSequence) AuthStore.getTencentToken(this).get(2))) {			
			tencentAuth.a((String) AuthStore.getTencentToken(this).get(0), (String) AuthStore.getTencentToken(this).get(2));
		}		
		
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.taldatec.yueta.action.autheration_result");
        filter.addAction("com.taldatec.yueta.sendwish.action.todata");
        filter.addAction("com.taldatec.yueta.reupload.action.todata");
        filter.addAction("com.taldatec.yueta.action.force_user_logout");
		// These four actions are the ones AppBroadcastReceiver dispatches on.
		registerReceiver(authReceiver, filter);
		
		filter = new IntentFilter();
		filter.addAction("com.taldatec.yueta.action.message_queue_service_initialized");
		// Receivers registered here run on the main thread, so none can fire until onCreate
		// returns, by which time the managers created below exist.
		registerReceiver(syncReceiver, filter);
				
		// Both username and password must be non-null to start the service with a login.
		if (username!=null && password!=null) {//如果有旧的用户名、密码，则启动
			MessageQueueService.startWithLogin(this, username, password);
		}else {
			MessageQueueService.startQueueService(this);
		}
		
		chatManager = new ChatMessageManager(this);
		wishManager = new ContactManager(this);
		contactManager = new PushNotifier(this);		
		
		// Handlers are bound to topic and queue pairs, token_wrong on system and receive_mssage on
		// chat, and each is registered right after construction.
		tokenWrongTask = new TokenExpiredTask(this, this, "token_wrong", 
				"system");
		tokenWrongTask.register();
		
		receiveMessageTask = new ReceiveChatMessageTask(this, this, "receive_mssage", 
				"chat");
		receiveMessageTask.register();
		
		mapClient = new com.taldatec.mapapi.LocationService(this);
	}
	
	public NetworkType getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network, or one reported unavailable, yields NotConnected.
		if (networkInfo == null || !networkInfo.isAvailable())
			return NetworkType.NotConnected;

		// WiFi, WiMAX and Ethernet all report Wifi; every other type, mobile included, is resolved
		// by its subtype.
		switch (cm.getActiveNetworkInfo().getType()) {
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_WIMAX:
		case ConnectivityManager.TYPE_ETHERNET:
			return NetworkType.Wifi;
		default:
			return mapSubtypeToNetworkType(networkInfo.getSubtype());
		}
	}

	public boolean isNeedForceLogout() {
		// True while a forced logout is pending from a background token-expiry or single-login
		// event; false when never set.
		return getPrefs().getBoolean("com.taldatec.yueta.key.need_force_logout", false);
	}

	public boolean hasNewMessage() {
		return getPrefs().getBoolean("com.taldatec.yueta.key.has_new_message", false);
	}

}
