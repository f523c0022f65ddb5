/*
 * Puts a loaded bitmap on the view it was bound to for SystemMessageAdapter, checking for
 * ImageView first and then IconWidget; any other view type is left as it was.
 */
package com.taldatec.yueta.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;

class ViewImageListener extends BitmapImageHandler {
    final SystemMessageAdapter owner;

    ViewImageListener(SystemMessageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmapLoaded(View view, String url, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else if (view instanceof IconWidget) {
            ((IconWidget) view).setImageBitmap(bitmap);
        }
    }

}
