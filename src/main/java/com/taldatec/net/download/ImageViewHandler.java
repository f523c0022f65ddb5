package com.taldatec.net.download;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Delivers download results on its looper thread to views bound to a url.
 */
public abstract class ImageViewHandler extends Handler {
	/**
	 * dictionary of url and its related view
	 */
	private WeakHashMap views = new WeakHashMap();

	/**
	 * constant values used to send message
	 */
	public final static int WHAT_FINISH = 4001;

	public final static int WHAT_ERROR = 4002;

	public final static String KEY_URL = "net.endlessstudio.downloadqueue.url";

	public final static String KEY_BYTES = "net.endlessstudio.downloadqueue.data";

	public final static String KEY_ERROR = "net.endlessstudio.downloadqueue.error";

	public final static String KEY_BMP = "net.endlessstudio.downloadqueue.bmp";

	public abstract void onImageLoaded(View view, String url, byte[] bytes, Bitmap bmp);

	/**
	 * create connection between a view and a url so that the view can be
	 * notified of the download case of the url
	 */
	public final void bindView(String url, View view) {
		// Keyed by view, so a view rebound to a new url stops receiving results for the old one.
		// Views are held weakly.
		views.put(view, url);
	}

	/**
	 * find a view that binds with the given url
	 * 
	 * @param url
	 *            The url you want to check if there is any view that binds with

	 * @return The related view if exists or null if not found
	 */
	public View findView(String url) {
		// Linear scan that returns the first match only. When several views share a url, just one
		// is notified.
		Iterator i = this.views.keySet().iterator();
		while (i.hasNext()) {
			View view = (View) i.next();
			String tag = (String) this.views.get(view);
			if (tag != null && tag.equals(url)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * override the handleMessage method to catch the before-mentioned messages
	 */
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == WHAT_FINISH) {
			String url = msg.getData().getString(KEY_URL);
			byte[] bytes = msg.getData().getByteArray(KEY_BYTES);
			Bitmap bmp = (Bitmap) (msg.getData().getParcelable(KEY_BMP));
			// The result is dropped if no live view is bound to this url any more.
			View view = findView(url);
			if (view != null) {
				onImageLoaded(view, url, bytes, bmp);
			}
		} else {
			// Every other message is treated as an error and only logged.
			if (msg.getData().containsKey(KEY_ERROR)) {
				Exception e = (Exception) msg.getData().getSerializable(KEY_ERROR);
				e.printStackTrace();
			}
		}
		super.handleMessage(msg);
	}
}
