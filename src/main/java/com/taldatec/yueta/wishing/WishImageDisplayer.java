/*
 * Puts a downloaded bitmap into its target view once loading finishes.
 */
package com.taldatec.yueta.wishing;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;

final class WishImageDisplayer extends BitmapImageHandler {
    WishImageDisplayer() {
    }

    @Override
    public void onBitmapLoaded(View imageView, String imageLocation, Bitmap loadedImage) {
        // The ImageView check comes before the IconWidget check. Any other view type leaves the
        // bitmap unused.
        if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageBitmap(loadedImage);
        } else if (imageView instanceof IconWidget) {
            ((IconWidget) imageView).setImageBitmap(loadedImage);
        }
    }
}
