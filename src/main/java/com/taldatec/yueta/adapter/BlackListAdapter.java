/*
 * Fills a list of blocked users, where each row shows a UserProfile's nickname, a sex-aware avatar
 * widget and, when showChecked is set, a checkbox. getView reads rows straight from items. It
 * takes avatars from BitmapCache when present. Otherwise it binds the widget to imageListener and
 * enqueues a 64×64 ViewDownloadTask that reports to the same listener. Selected rows are kept in
 * checkedPositions as position plus one.
 */
package com.taldatec.yueta.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.UserProfile;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.IconWidget;

import java.util.ArrayList;

/**
 * 黑名单列表adapter
 */
public class BlackListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Expected to hold UserProfile objects, since getView casts each element without checking.
     */
    public ArrayList items;//list集合

    /**
     * getView reads this only when showChecked is true, and the three-argument constructor leaves
     * it null.
     */
    public ArrayList checkedPositions;//选中的item
    private LayoutInflater inflater;
    private boolean showChecked;

    /**
     * 构造方法
     */
    public BlackListAdapter(Context context, ArrayList items, boolean showChecked) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.showChecked = showChecked;
    }

    /**
     * 构造方法
     */
    public BlackListAdapter(Context context, ArrayList items, boolean showChecked,ArrayList checkedPositions) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.showChecked = showChecked;
        this.checkedPositions=checkedPositions;
    }

    /**
     * 获取数据个数
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 获取指定位置的元素
     */
    @Override
    public Object getItem(int position) {
        // Always null; getView reads rows from items by position instead.
        return null;
    }

    /**
     * 获取指定组件的数据
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 获取组件
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserProfile userProfile = (UserProfile) items.get(position);
        // A new row is inflated on every call and convertView is not reused, so no checkbox state
        // or bitmap carries over from an earlier row.
        convertView = inflater.inflate(R.layout.option_black_list_item, null);
        ItemViewHolder holder = new ItemViewHolder(this);
        holder.nickView = (TextView) convertView.findViewById(R.id.nick);

        holder.headImage = (IconWidget) convertView.findViewById(R.id.head_img);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.is_checked);
        convertView.setTag(holder);
        /**
         * 是否创建多选框
         */
        if (showChecked == true) {
            holder.checkBox.setVisibility(View.VISIBLE);
            /**
             * 判断是否加入list
             */
            if (checkedPositions.contains(position + 1)) {
                holder.checkBox.setChecked(true);
            }
        }
        holder.nickView.setText(userProfile.nick);

        Util.logError("","sex----->"+userProfile.sex);
        holder.headImage.setSex(userProfile.sex);
        // With no avatar url, only setSex touches the widget.
        if (userProfile.avatarUrl != null) {
            Bitmap bp = BitmapCache.getBitmap(userProfile.avatarUrl);
            if (bp != null) {
                holder.headImage.setImageBitmaConvert(bp);
            } else {
             Util.logError("","url---->"+userProfile.avatarUrl);
                // bindView gets the url and widget before the ViewDownloadTask that reports to the
                // same imageListener is queued, with this adapter passed as enqueue's first
                // argument.
                imageListener.bindView(userProfile.avatarUrl, holder.headImage);
                ImageRequest request = new ImageRequest(64, 64, userProfile.avatarUrl, true);
                DownloadManager.getInstance().enqueue(this, new ViewDownloadTask(userProfile.avatarUrl, request, imageListener));
            }
            Util.logError("","HEAD_IMAGE_URL"+YuetaApp.getInstance().getOpenId());
        }


        return convertView;
    }

    /**
     * Although it is declared last, this initializer runs before either constructor's body, so
     * imageListener is already set when getView first runs.
     */
    private BitmapImageHandler imageListener = new IconWidgetImageListener(this);
}
