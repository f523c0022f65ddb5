/*
 * When the partner's avatar on a received message is tapped, opens the profile of controller.toUid
 * from the controller's activity.
 */
package com.taldatec.yueta.chat;

import android.view.View;

import com.taldatec.yueta.home.HomeActivity;

/**
 * 聊天对方头像点击事件
 */
class AvatarClickListener implements android.view.View.OnClickListener {

    final ChatAdapter adapter;

    /**
     * 使用adapter的对象构造
     * 
     * @param adapter
     */
    AvatarClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        HomeActivity.openProfile(adapter.controller.activity, false,
            adapter.controller.toUid);
    }
}
