package com.taldatec.yueta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.taldatec.yueta.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 处理选好的图片（按需缩放到指定大小），以请求码21把结果文件的Uri返回给调用者
 */
public class YueTaImageFilter extends BaseActivity {

	public static void launch(Activity activity, Uri image, int width, int height, boolean useFilter) {
		Intent intent = new Intent(activity, YueTaImageFilter.class);
		intent.putExtra("image", image);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		intent.putExtra("useFilter", useFilter);
		activity.startActivityForResult(intent, 21);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri image = getIntent().getParcelableExtra("image");
		int width = getIntent().getIntExtra("width", -1);
		int height = getIntent().getIntExtra("height", -1);
		try {
			InputStream in = getContentResolver().openInputStream(image);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			File file = new File(YuetaApp.getInstance().createTempFilePath("jpg"));
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			Intent data = new Intent();
			data.putExtra("Uri", Uri.fromFile(file));
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			Util.logError("YueTaImageFilter", "filter image failed: " + e);
		}
		finish();
	}
}
