/*
 * Shares a web page through an external SDK: the api field is created in the constructor so every
 * other method can use it. shareWebpage builds a message with an optional 80x80 JPEG thumbnail and
 * a transaction id, then passes the request to the api.
 */
package com.taldatec.yueta.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.taldatec.yueta.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class WeixinShare {
	private Context context;
	private com.tencent.a.b.b.b api;

	public WeixinShare(Context context) {
		this.context = context;
		initWeixinApi();
	}

	/**
	 * A null type gives only the millisecond clock value; "webpage" gives "webpage" followed by
	 * that value.
	 */
	private String buildTransactionId(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Takes the top-left square whose side is the shorter bitmap edge and scales it into an 80x80
	 * RGB_565 bitmap, encoded as JPEG at quality 90; a 200x300 image gives the source rect
	 * 0,0,200,200. The loop body runs once, and only the temporary bitmap is recycled.
	 */
	private byte[] compressThumbnail(Bitmap bmp) {
		Bitmap thumb = null;
		byte[] data = null;
		int with = 80;
		int hight = 80;
		boolean state = true;
		while (state) {
			int x = 0;
			int y = 0;
			thumb = Bitmap.createBitmap(with, hight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(thumb);
			int dstWidth = 0;
			int dstHeight = 0;
			// 取左上角的正方形区域作为缩略图
			if (bmp.getHeight() > bmp.getWidth()) {
				x = 0;
				y = 0;
				dstWidth = bmp.getWidth();
				dstHeight = bmp.getWidth();
			} else {
				x = 0;
				y = 0;
				dstWidth = bmp.getHeight();
				dstHeight = bmp.getHeight();
			}
			Rect rect = new Rect(x, y, dstWidth, dstHeight);
			Rect thumbRect = new Rect(0, 0, 80, 80);
			canvas.drawBitmap(bmp, rect, thumbRect, null);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			thumb.recycle();
			data = baos.toByteArray();
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			state = false;
		}
		return data;
	}

	private void initWeixinApi() {
		api = com.tencent.a.b.b.e.a(context, "YOUR_WEIXIN_APP_ID", true); // 微信分享
		api.a("YOUR_WEIXIN_APP_ID");

	}

	/**
	 * 微信分享网页
	 */
	public void shareWebpage(String title, Bitmap bitmap, boolean sceneType) {
		Util.logError("", "title:::" + title);
		String TEXT = context.getResources()
				.getString(R.string.share_weixin_context);
		com.tencent.a.b.b.j webpage = new com.tencent.a.b.b.j();
		webpage.a = "http://app.example"; // 预留APP下载地址
		com.tencent.a.b.b.g msg = new com.tencent.a.b.b.g(webpage);
		if (bitmap != null) {
			Util.logError("", "bitmap:::" + bitmap.toString());
			msg.d = compressThumbnail(bitmap);
		}
		// When sceneType is true, only b is set, to the shared text, and the request's c is 1;
		// when it is false, b gets "分享" + title + "的心愿", c gets the text, and the request's c is
		// 0.
		if (sceneType) {
			msg.b = TEXT;//人本分享微信朋友圈文本
		} else {
			msg.b = "分享" + title + "的心愿";
			msg.c = TEXT;// 心愿分享文本

		}
		com.tencent.a.b.b.d req = new com.tencent.a.b.b.d();
		req.a = buildTransactionId("webpage");
		req.b = msg;
		if (sceneType) {
			req.c = 1;
		} else {
			req.c = 0;
		}
		api.a(req);
	}

	public boolean supportsTimeline() {
		int wxSdkVersion = api.a();
		// True when api.a() returns at least 553779201.
		if (wxSdkVersion >= 553779201) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否已经安装微信
	 */
	public boolean isWeixinInstalled() {
		// Walks the full installed-package list and stops at the first matching package name.
		List<PackageInfo> packs = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_SERVICES);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if ("com.tencent.mm".equals(p.packageName)) {
				return true;
			}
		}
		return false;
	}

}
