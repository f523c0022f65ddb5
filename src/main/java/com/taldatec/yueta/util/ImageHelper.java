/*
 * Links image views to BitmapLoadTask through the TaskTag stored as the view's tag. setImage puts
 * a bitmap on an ImageView or an IconWidget and ignores any other view. cancelPotentialWork is
 * meant to run before a new load starts: it cancels a task on the view that is loading a different
 * url and reports whether a new task may be started.
 */
package com.taldatec.yueta.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.yueta.model.ConversationEntry;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.widget.IconWidget;

public class ImageHelper {

    private static BitmapLoadTask getTask(View view) {
        if (view != null) {
            Object tagObj = view.getTag();
            if (tagObj instanceof TaskTag) {
                TaskTag tag = (TaskTag) tagObj;
                return tag.getTask();
            }
        }
        return null;
    }

    public static void setImage(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(bitmap);
        } else if (view instanceof IconWidget) {
            IconWidget imageView = (IconWidget) view;
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 取消一个异步线程
     *
     * @param request   要绘制的图片请求
     * @param imageView 显示图片的View,若其上的线程加载的url与request不相同，则取消此Bitmap的下载和绘制线程
     * @return 可以进行绘制时返回true
     */
    public static boolean cancelPotentialWork(ImageRequest request, View imageView) {
        final BitmapLoadTask task = getTask(imageView);

        if (task != null) {
            ConversationEntry params = task.params;
            // When any of the urls or the request is missing, the running task is neither
            // cancelled nor kept, and the method falls through to return true.
            if (params == null || params.session == null || params.session.url == null || request == null || request.url == null) {

            } else if (!params.session.url.equals(request.url)) {
                task.cancel(true);
            } else {
                // Same url as the running task: the view is cleared and false tells the caller not
                // to start a duplicate load.
                setImage(imageView, null);
                return false;// 说明需要绘制的图片已经存在,就不进行绘制。
            }
        }
        return true;// 表面原线程没有，或则已经被取消.可以插入当前的下载线程。
    }
}
