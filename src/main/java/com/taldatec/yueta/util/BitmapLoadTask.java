/*
 * Loads the bitmap for one ConversationEntry off the UI thread and draws it only while the view
 * still points back to this task. doInBackground runs decode, which looks the session url up in
 * BitmapCache at the session size; on a miss it binds the view to the entry's user, enqueues a
 * ViewDownloadTask with this task and returns null. onPostExecute hands the result to showBitmap,
 * which checks cancellation and the view's TaskTag before calling ImageHelper.setImage.
 */
package com.taldatec.yueta.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.model.ConversationEntry;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<ConversationEntry, Void, Bitmap> {

    /**
     * Set by decode from the first argument and null until then; ImageHelper.cancelPotentialWork
     * reads its session url to decide whether this task is stale.
     */
    public ConversationEntry params;

    public BitmapLoadTask(View imageView) {
        this.viewRef = new WeakReference<View>(imageView);
    }

    /**
     * Held weakly so a pending task does not keep the view alive, which means get() can return
     * null by the time a result arrives.
     */
    private final WeakReference<View> viewRef;// 与activity共存亡

    private static BitmapLoadTask getTask(View view) {
        if (view != null) {
            Object obj = view.getTag();
            if (obj instanceof TaskTag) {
                TaskTag tag = (TaskTag) obj;
                return tag.getTask();
            }
        }
        return null;
    }

    /**
     * 进行Bitmap解码工作
     */
    protected Bitmap decode(ConversationEntry... paramses) {
        params = paramses[0];
        if (params == null) {
            return null;
        }

        // The cache lookup uses the url plus the session width and height cast to int, so a width
        // of 120.7 is looked up as 120.
        Bitmap bm = BitmapCache.get(params.session.url, (int) params.session.width, (int) params.session.height);
        if (bm == null) {

            View view = viewRef.get();
            params.user.bindView(params.session.url, view);
            DownloadManager.getInstance().enqueue(this, new ViewDownloadTask(params.session.url, params.session, params.user));
            return null; // wait for download
        }
        return bm;
    }

    /**
     * 展现Bitmap
     */
    protected void showBitmap(Bitmap bm) {
        if (isCancelled()) {
            bm = null;
        }
        if (viewRef != null && bm != null) {
            View imageView = viewRef.get();
            if (imageView == null) {
                return;
            }
            TaskTag tag = (TaskTag) imageView.getTag();
            if (tag != null && tag.url != null && tag.url.equals(params.session.url)) {
                BitmapLoadTask bitmapDownloaderTask = getTask(imageView);
                // This identity check stops an older task for the same url from drawing after the
                // view has been tagged with a newer task.
                if (this == bitmapDownloaderTask && imageView != null) {
                    ImageHelper.setImage(imageView, bm);
                }
            }
        }
    }

    @Override
    protected Bitmap doInBackground(ConversationEntry... params) {
        return decode(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }
}
