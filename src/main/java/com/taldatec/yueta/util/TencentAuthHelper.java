/*
 * Wraps a Tencent client supplied by the caller and uses the "all" scope. login branches on the
 * boolean from tencent.a(). When it is false, the context cast to Activity, the scope and the
 * listener go to tencent.a; when it is true, only the context does. onActivityResult forwards only
 * when a client was given. requestUserInfo sends a GET for "user/get_simple_userinfo".
 */
package com.taldatec.yueta.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 腾讯QQ的认证工具类
 */
public class TencentAuthHelper {
    public static String APP_ID = "YOUR_QQ_APP_ID";
    private Context context;
    private com.tencent.tauth.c tencent;
    private String scope = "all";

    public TencentAuthHelper(Context context, com.tencent.tauth.c tencent) {
        this.context = context;
        this.tencent = tencent;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            tencent.a(requestCode, resultCode, data);
        }
    }
    public void requestUserInfo(com.tencent.tauth.a_2 requestListener) {
        tencent.a("user/get_simple_userinfo", null, "GET", requestListener, null);
    }

    public void login(com.tencent.tauth.b listener) {
        if (!tencent.a()) {
            tencent.a((Activity)context, scope, listener);
        } else {
            tencent.a(context);
        }
    }
}
