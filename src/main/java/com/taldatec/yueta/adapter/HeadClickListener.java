/*
 * Opens the profile for a SystemMessageAdapter row. The clicked view's tag must be that row's
 * ItemHolder, and a missing holder or comment makes the click do nothing beyond logging.
 */
package com.taldatec.yueta.adapter;

import android.view.View;

import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.util.Util;

class HeadClickListener implements View.OnClickListener {

final SystemMessageAdapter owner;

HeadClickListener(SystemMessageAdapter owner) {
    this.owner = owner;
}

    @Override
public void onClick(View v) {
        Util.logInfo("mHeadImageClick","mHeadImageClick");
    ItemHolder holder = (ItemHolder) v.getTag();
    if (holder != null && holder.item != null) {
        HomeActivity.openProfile(owner.context,false,holder.item.getUid());
    }
}

}
