/*
 * Opens ViewFullPictureActivity with the first two fields of the picture content that bindPicture
 * stores as the tag. The tag must hold at least two entries.
 */
package com.taldatec.yueta.chat;

import android.view.View;

class PictureClickListener implements android.view.View.OnClickListener {

    final ChatAdapter adapter;

    PictureClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        String[] tokens = (String[]) view.getTag();
        ViewFullPictureActivity.start(adapter.controller.activity, tokens[0], tokens[1]);
    }

}
