/*
 * Saves and reads social-login data in SharedPreferences: the Sina Weibo token and its expiry, the
 * Tencent access token, openid and expiry, and one nickname per service. Each kind of data has its
 * own preferences file, so the clear methods wipe only the token file and leave the matching
 * nickname file as it is. Save methods write with commit, which blocks until the values are on
 * disk. The getters rebuild the stored values and fall back to defaults when nothing has been
 * saved.
 */
package com.taldatec.yueta.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class AuthStore {
    
    /**
     * Stores the string from token.b() under "token" and the long from token.d() under
     * "expiresTime"; getSinaToken reads the same two keys back.
     */
    public static void saveSinaToken(Context context, com.c.a.a.a_2 token) {
        SharedPreferences prefs = context.getSharedPreferences("com_yueta_sina_weibo", Context.MODE_APPEND);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("token", token.b());
        editor.putLong("expiresTime", token.d());
    	editor.commit();
    }
    
    /**
     * Clearing the file removes both token keys, while the nickname saved by saveSinaNickname sits
     * in a separate file and keeps its value.
     */
    public static void clearSinaToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com_yueta_sina_weibo", Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
	    
    public static void saveSinaNickname(Context context, String nickname) {
        SharedPreferences prefs = context.getSharedPreferences("com_yueta_sina_weibo_nickname", Context.MODE_APPEND);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("nick_name", nickname);
    	editor.commit();
    }
    
    /**
     * All three values are stored as strings exactly as passed, and getTencentToken returns them
     * in this same order.
     */
    public static void saveTencentToken(Context context, String token, String uid, String expires) {
        SharedPreferences prefs = context.getSharedPreferences("com_yueta_tencent", Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("access_token", token);
        editor.putString("openid", uid);
        editor.putString("expires", expires);
        editor.commit();
    }
    
    public static void clearTencentToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com_yueta_tencent", Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
    
    public static void saveQqNickname(Context context, String nickname) {
        SharedPreferences prefs = context.getSharedPreferences("com_yueta_qq_nickname", Context.MODE_APPEND);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("nick_name", nickname);
    	editor.commit();
    }
    
    /**
     * Returns null when no nickname was saved; getQqNickname behaves the same way for its own
     * file.
     */
    public static String getSinaNickname(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com_yueta_sina_weibo_nickname", Context.MODE_APPEND);
    	return prefs.getString("nick_name", null);
    }
    
    public static String getQqNickname(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com_yueta_qq_nickname", Context.MODE_APPEND);
    	return prefs.getString("nick_name", null);
    }
    
    /**
     * Always builds a new token object; with nothing saved it carries an empty token string and an
     * expiry of 0.
     */
    public static com.c.a.a.a_2 getSinaToken(Context context) {
    	com.c.a.a.a_2 token = new com.c.a.a.a_2();
    	SharedPreferences prefs = context.getSharedPreferences("com_yueta_sina_weibo", Context.MODE_APPEND);
    	token.c(prefs.getString("token", ""));
    	token.a(prefs.getLong("expiresTime", 0));
    	return token;
    }
    
    /**
     * Returns a raw list of three strings: index 0 is the access token, 1 the openid and 2 the
     * expiry, with an empty string for any key that is missing.
     */
    public static List getTencentToken(Context context) {
        List tokenData = new ArrayList();
        SharedPreferences prefs = context.getSharedPreferences("com_yueta_tencent", Context.MODE_APPEND);
        tokenData.add(prefs.getString("access_token", ""));
        tokenData.add(prefs.getString("openid", ""));
        tokenData.add(prefs.getString("expires", ""));
        return tokenData;
    }
}
