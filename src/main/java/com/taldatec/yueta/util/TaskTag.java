/*
 * Stored as a view's tag to tie a BitmapLoadTask and its url to that view; the task is held
 * weakly, so getTask returns null once the task is gone.
 */
package com.taldatec.yueta.util;

import java.lang.ref.WeakReference;

/**
 * 这个Tag的作用是将Task和 加载图片的 绑定到一起.以便于进行释放到图片或着取消线程操作.
 */
public class TaskTag {
    public String url;

    /**
     * 配置这个View的Tag
     *
     * @param task 线程类
     * @param url  View关联的Bitmap的url
     */
    public TaskTag(BitmapLoadTask task, String url) {
        this.taskRef = new WeakReference<BitmapLoadTask>(task);
        this.url = url;
    }

    public BitmapLoadTask getTask() {
        return taskRef.get();
    }

    private WeakReference<BitmapLoadTask> taskRef;

}
