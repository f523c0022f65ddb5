/*
 * Keeps the views and user id of one nearby-people row. Listeners such as UserClickListener read
 * it back from a view's tag instead of looking the views up again.
 */
package com.taldatec.yueta.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

public class ItemViewHolder2 {	
	IconWidget avatar;									
	int userId;
	TextView nameText;
	TextView timeText;
	TextView titleText;
	TextView descText;
	TextView contentText;
   YueTaPlayer player;
   LinearLayout leftLayout;
   ImageView icon1;	
   ImageView icon2;
   ImageView icon3;
	/**
	 * Adapter that created this holder.
	 */
	final PeopleNearByAdapter owner;			
	
	public ItemViewHolder2(PeopleNearByAdapter peopleNearByAdapter) {
		owner = peopleNearByAdapter;
	}		
	
}
