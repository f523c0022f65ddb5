/*
 * Full-screen view of a chat picture. A cached full-size bitmap is shown at once. Otherwise the
 * cached thumbnail, if there is one, is shown while a PictureProgressTask downloads the full
 * picture, PictureProgressUpdater drives the progress views, and PictureImageListener swaps in the
 * result. Tapping the picture closes the screen.
 */
package com.taldatec.yueta.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;

/**
 * 查看原始图片
 */
public class ViewFullPictureActivity extends BaseActivity {

	private String pictureUrl;
	private String thumbnailUrl;
	/**
	 * These fields are package-private so that PictureProgressUpdater can update and hide the
	 * loading views.
	 */
	View loadingLayout;
	ProgressBar progressBar;
	TextView fileSizeView;
	private BitmapImageHandler imageListener;
	private ImageView coverPhoto;

	/**
	 * Both URLs travel as intent extras and are read back in onCreate.
	 */
	public static void start(Context context, String thumbnailUrl,
			String pictureUrl) {
		Intent intent = new Intent(context, ViewFullPictureActivity.class);
		intent.putExtra("com.taldatec.yueta.key.picture_url", pictureUrl);
		intent.putExtra("com.taldatec.yueta.key.thumbnail_url", thumbnailUrl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictureUrl = getIntent().getStringExtra("com.taldatec.yueta.key.picture_url");
		thumbnailUrl = getIntent().getStringExtra("com.taldatec.yueta.key.thumbnail_url");
		imageListener = new PictureImageListener(this);
		setContentView(R.layout.chat_view_picture);
		loadingLayout = findViewById(R.id.loadinglayout);
		coverPhoto = (ImageView) findViewById(R.id.cover_Photo);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		fileSizeView = (TextView) findViewById(R.id.filesize);
		// The full picture is checked first; a cache hit skips both the thumbnail and the
		// download.
		if (BitmapCache.isCached(pictureUrl)) {
			Util.logError("", "getView has photo.url:" + pictureUrl);
			Bitmap bitmap = BitmapCache.getBitmap(pictureUrl);
			coverPhoto.setImageBitmap(bitmap);
		} else {
			Bitmap bitmap = BitmapCache.getBitmap(thumbnailUrl);
			if (bitmap != null) {
				coverPhoto.setImageBitmap(bitmap);
			}
			// Binding the URL to the view before enqueueing lets the handler place the finished
			// bitmap on coverPhoto.
			imageListener.bindView(pictureUrl, coverPhoto);
			loadingLayout.setVisibility(View.VISIBLE);
			DownloadManager.getInstance().enqueue(
					this,
					new PictureProgressTask(this, pictureUrl, null,
							imageListener));
		}
		coverPhoto.setClickable(true);
		coverPhoto.setOnClickListener(new CloseClickListener(this));
	}
}
