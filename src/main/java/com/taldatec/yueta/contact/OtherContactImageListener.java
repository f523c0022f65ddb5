/*
 * Download handler for the other-contacts list. Bitmaps are set on avatar views, while bytes that
 * arrive for a YueTaPlayer start audio playback instead of image handling.
 */
package com.taldatec.yueta.contact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

class OtherContactImageListener extends BitmapImageHandler {
	
	final OtherContactAdapter adapter;
	
	OtherContactImageListener(OtherContactAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onBitmapLoaded(View view, String url, Bitmap bitmap) {
		// ImageView is checked first. An IconWidget that is not an ImageView gets the default
		// avatar when the bitmap is null.
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (view instanceof IconWidget) {
			((IconWidget) view).setImageBitmap(bitmap != null ? bitmap : adapter.defaultAvatar);
		}
	}

	@Override
	public void onImageLoaded(View view, String paramString,
			byte[] paramArrayOfByte, Bitmap bitmap) {
		// For a player, it binds the player to the shared controller, posts the status change to
		// the UI thread, then stores the bytes and starts a new thread. Any other view falls back
		// to the base image handling.
		if ((view instanceof YueTaPlayer)) {
			YueTaPlayer player = (YueTaPlayer) view;
			adapter.locationHelper.bindPlayer(player);
			((Activity) adapter.context).runOnUiThread(new OtherContactAudioStartRunnable(this, player));
			// Only audioData is set on this path; audioKey is left as it was.
			adapter.audioData = paramArrayOfByte;
			adapter.playThread = new Thread(adapter.playRunnable);
			adapter.playThread.start();
		} else {
			super.onImageLoaded(view, paramString, paramArrayOfByte, bitmap);
		}
	}

}
