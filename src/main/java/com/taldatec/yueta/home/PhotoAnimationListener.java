/*
 * Animation listener for switching to the large photo. At the start it shows the large image view
 * with the preview bitmap or a default image. At the end it schedules PhotoLoadRunnable to load
 * the full image.
 */
package com.taldatec.yueta.home;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.taldatec.yueta.R;
import com.taldatec.yueta.model.WishSummary;

/**
 * 大图切换动画监听接口实现
 **/
class PhotoAnimationListener implements Animation.AnimationListener {
	
	final HomeActivity activity;
	final Bitmap bitmap;
	final WishSummary info;

	PhotoAnimationListener(HomeActivity activity, Bitmap bitmap,
			WishSummary info) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.info = info;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The Handler is created on the thread that runs the callback, so the load runs there
		// after a 200 ms pause.
		Handler handler = new Handler();
		handler.postDelayed(new PhotoLoadRunnable(this), 200);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The loading overlay is hidden here; the download progress callbacks show it again later.
		activity.maxImageView.setVisibility(View.VISIBLE);
		activity.popupLoadingLayout.setVisibility(View.GONE);
		if (bitmap != null) {
			activity.maxImageView.setImageBitmap(bitmap);
		} else {
			activity.maxImageView.setImageResource(R.drawable.photo_default_ta);
		}
	}
}
