/*
 * Download callback for visitor avatars that puts a loaded bitmap into the view it was bound to.
 */
package com.taldatec.yueta.home;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;

class VisitorImageListener extends BitmapImageHandler {

	final VisitorsActivity activity;

	VisitorImageListener(VisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmapLoaded(View view, String url, Bitmap bitmap) {
		// A null bitmap is never set on an ImageView that is not an IconWidget, but it is still
		// passed on to an IconWidget. Views of any other type are left untouched.
		if(view instanceof ImageView &&bitmap!=null) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if(view instanceof IconWidget) {
			((IconWidget) view).setImageBitmap(bitmap);
		}
	}
}
