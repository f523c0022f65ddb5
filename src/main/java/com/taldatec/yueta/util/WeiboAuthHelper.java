/*
 * Handles the Weibo login: the constructor builds an auth object from an app key and a redirect
 * URL. login creates a new handler from the context cast to Activity and passes the listener to
 * that handler's a method. onActivityResult forwards results only once login has created a
 * handler.
 */
package com.taldatec.yueta.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 新浪微博的认证工具类
 */
public class WeiboAuthHelper {

    com.c.a.a.c.a_2 ssoHandler;
    private Context context;
    private com.c.a.a.e authInfo;

    public WeiboAuthHelper(Context context) {
        authInfo = com.c.a.a.e.a("YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html");
        this.context = context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( ssoHandler != null ) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    public void login(com.c.a.a.g listener) {
        ssoHandler = new com.c.a.a.c.a_2((Activity) context, authInfo);
        ssoHandler.a(listener);
    }

}
