/*
 * Holds the views of one contact row plus that row's uid, which ContactAvatarClickListener reads
 * from the view tag to open the user's profile.
 */
package com.taldatec.yueta.contact;

import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

public class ContactViewHolder {
    TextView nameView;
    IconWidget iconView;
    TextView contentView;
    TextView countView;
    ImageView leftIcon;
    ImageView rightIcon;
    TextView timeView;
    ImageView arrowIcon;
    TextView statusView;
    YueTaPlayer player;
    int uid;

    final OtherContactAdapter owner;
    public ContactViewHolder(OtherContactAdapter owner) {
        this.owner = owner;
    }
}
