/*
 * Builds request bundles and passes them, with the caller's listener, to the wrapped client
 * together with an API path and "POST". shareToQzone fills fixed title, link and site fields, uses
 * the caller's text as the comment, the sharecontent string as the summary and the image url, then
 * logs client state. publishPicture sends the content with the raw picture bytes.
 */
package com.taldatec.yueta.util;

import android.app.Activity;
import android.os.Bundle;

import com.taldatec.yueta.R;
import com.tencent.tauth.a_2;
import com.tencent.tauth.c;

public class TencentShareHelper {

    private c tencent;

    public TencentShareHelper(c tencent) {
        this.tencent = tencent;
    }

    public void shareToQzone(Activity activity, String text, String imgUrl, a_2 listener) {
        final Bundle params = new Bundle();
        params.putString("title", "我刚刚用#暖暖#许下了一个心愿");
        params.putString("url", "http://app.example/");
        params.putString("site", "暖暖");
        params.putString("comment", text);
        params.putString("fromurl", "http://app.example");
        params.putString("summary", activity.getString(R.string.sharecontent));
        params.putString("images", imgUrl);
        // Every value in this bundle is a string, including this numeric flag.
        params.putString("nswb", "1");
        tencent.a("share/add_share", params, "POST", listener, null);
        // 只记录token是否存在,不输出其内容
        Util.logError("", "mtencentToken" + (tencent.b() != null ? "<hidden>" : "null"));
        Util.logError("", "mtencentID" + tencent.c());
        Util.logError("", "mtencent" + tencent.d());

    }

    public void publishPicture(String content, byte[] data, a_2 listener) {
        // If tencent.a() is false or tencent.c() is null, nothing is sent and the listener gets no
        // callback.
        if (!tencent.a() || tencent.c() == null) {

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            bundle.putByteArray("pic", data);

            tencent.a("t/add_pic_t", bundle, "POST", listener, null);
        }
    }


}
