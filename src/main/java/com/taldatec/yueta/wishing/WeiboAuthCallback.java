/*
 * Callback given to WeiboAuthHelper.login by WeiboAuthClickListener. The Bundle overload sets
 * sinaBound on WishingActivity, swaps sinaButton's icon, refreshes the share hint and forwards the
 * bundle to handleSinaAuth. All other callbacks do nothing.
 */
package com.taldatec.yueta.wishing;

import android.os.Bundle;

import com.taldatec.yueta.R;

class WeiboAuthCallback implements com.c.a.a.g {
    final WeiboAuthClickListener owner;

    WeiboAuthCallback(WeiboAuthClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.c.a.a.l e) {
    }

    @Override
    public void a(com.c.a.a.k e) {
    }

    @Override
    public void a(Bundle bundle) {
        this.owner.owner.sinaBound = true;
        this.owner.owner.sinaButton.setImageResource(R.drawable.icon_sinaweibo);
        this.owner.owner.refreshShareHint();
        this.owner.owner.handleSinaAuth(bundle);
    }

    @Override
    public void onCancel() {
    }
}
