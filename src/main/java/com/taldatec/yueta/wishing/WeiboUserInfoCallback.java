/*
 * Saves the nickname from a user-info JSON reply into AuthStore.
 */
package com.taldatec.yueta.wishing;

import org.json.JSONException;
import org.json.JSONObject;

import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.Util;

class WeiboUserInfoCallback implements com.c.a.a.b.h {
    final WishingActivity activity;

    WeiboUserInfoCallback(WishingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.c.a.a.l e) {
        // Errors are only logged; nothing is saved.
        Util.logError("", "++++++++weiboexception" + e);
    }

    @Override
    public void a(String json_str) {
        Util.logError("", "++++++++" + json_str);
        try {
            // The screen_name field of the reply is stored. Malformed JSON or a missing field
            // throws JSONException, which is printed, and nothing is saved.
            AuthStore.saveSinaNickname(this.activity, new JSONObject(json_str).getString("screen_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
