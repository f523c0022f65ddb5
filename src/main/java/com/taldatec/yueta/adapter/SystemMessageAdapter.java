/*
 * Backs a list of system messages held as Comment objects in the public messages list. getView
 * inflates or reuses a row and keeps its views in an ItemHolder, stored as tag on both the row and
 * its left layout. It fills the text depending on whether field 6 is empty, and takes the avatar
 * from BitmapCache or queues a download. Row and avatar taps go to two shared listeners that read
 * the holder back through the tag. Drawing an unread message marks it read and removes it through
 * the database helper.
 */
package com.taldatec.yueta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.R;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.Comment;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.IndustryManager;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.IconWidget;

import java.util.ArrayList;
import java.util.List;

import lib.image.loader.ActivityContext;
import lib.image.loader.ImageLoader;

public class SystemMessageAdapter extends BaseAdapter{
	
	ImageLoader imageLoader = null;
	/**
	 * Raw list; getView casts each element to Comment, so anything else added here fails when its
	 * row is drawn.
	 */
	public List	messages;
	Context context;
	private LayoutInflater inflater;

	String heText;
	String sheText;
	String followMessage;
	String ageLabel;

	
	IndustryManager industry;		
	int blackColor;
	int greyColor;
	YuetaDatabaseHelper messageMarker;
	Bitmap defaultAvatar;
	
	/**
	 * One instance serves every row; the tapped row is identified through its ItemHolder tag, not
	 * by position.
	 */
	View.OnClickListener itemClickListener = new MessageItemClickListener(this);	
	View.OnClickListener avatarClickListener = new HeadClickListener(this);	

    private BitmapImageHandler imageLoadListener = new ViewImageListener(this);
	
	/**
	 * The context must be an Activity. It is cast here for the ImageLoader and again in getView
	 * for DownloadManager.enqueue, so any other Context throws ClassCastException.
	 */
	public SystemMessageAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messages = new ArrayList();	
		
	    imageLoader = new ImageLoader(new ActivityContext((Activity) this.context));		
		Resources res = this.context.getResources();	
		
		heText = res.getString(R.string.he);
		sheText = res.getString(R.string.she);
		followMessage = res.getString(R.string.follow_system_message);
		ageLabel = context.getResources().getString(R.string.age);
		industry = IndustryManager.getInstance(context);
		blackColor = this.context.getResources().getColor(R.color.black);
		greyColor = this.context.getResources().getColor(R.color.grey_text);		
		
		messageMarker = YuetaDatabaseHelper.getInstance(context);
		
		defaultAvatar = Util.getDefaultHeadBitmap(this.context);
	    Util.logError("", "mIndustry:"+industry);	
	}
	/**
	 * Splits the seconds into minutes and seconds, and writes minutes only when above zero: 75
	 * gives 1'15" and 42 gives 42".
	 */
	private String formatDuration(int seconds) {
		int minute = seconds / 60;
		int second = seconds % 60;
		StringBuilder sb = new StringBuilder();
		
		if (minute > 0) {
			sb.append(minute).append('\'');
		}
		sb.append(second).append('"');
		return sb.toString();

	}	
	@Override
	public int getCount() {
		if (messages == null || messages.size() == 0) {
			return 0;			
		}
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,  ViewGroup parent) {
		
		Comment item = null;
		if (messages != null && messages.size() > 0){
			item = (Comment)messages.get(position);
		}
		
		ItemHolder holder = null;
	
		// New rows inflate and find their views once, then put the holder on both the row and its
		// left layout so both listeners reach the same holder. Recycled rows only read the tag
		// back.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.system_message_listitem, null);	
			
	        holder = new ItemHolder(this);
	        holder.headImage = (IconWidget) convertView.findViewById(R.id.iconWidget1);
	        holder.nickView = (TextView) convertView.findViewById(R.id.textViewName);
	        holder.timeView = (TextView) convertView.findViewById(R.id.textViewTime1);
	        holder.sexView = (TextView) convertView.findViewById(R.id.textViewContent);
	        holder.valueView = (TextView) convertView.findViewById(R.id.textViewDes);
	        
	        convertView.setTag(holder);	
	        convertView.setOnClickListener(itemClickListener);		
	        
	        holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutleft);
	        holder.layout.setOnClickListener(avatarClickListener);	
	        holder.layout.setTag(holder);
		
	 	} else {
	        holder = (ItemHolder) convertView.getTag();
		}
		if (item != null) {						
			// The holder's item is replaced on every bind, so a click acts on the message now
			// shown rather than the one this recycled view showed before.
			holder.item = item;
			holder.headImage.setSex(item.getSex());			
			holder.timeView.setText(TimeFormat.format(Util.toInt(item.getValue(5))));
			holder.nickView.setText(item.getValue(3));
			// With an empty field 6 the row shows the follow text in black, prefixed with heText
			// when getSex is 1 and sheText otherwise. Otherwise it shows the comment text in grey
			// with field 4 when field 7 is "1", else a voice label holding formatDuration of the
			// record time.
			if (item.getValue(6) == null || item.getValue(6).equals("")) {
				holder.valueView.setText(R.string.system_message_wish_follow);
				holder.valueView.setTextColor(blackColor);

				if (item.getSex() == 1) {
					holder.sexView.setText(heText + followMessage);

				} else {
					holder.sexView.setText(sheText + followMessage);
				}
			} else {
				holder.valueView.setText(R.string.system_message_wish_comment);
				holder.valueView.setTextColor(greyColor);
				
				if (item.getValue(7).equals("1")) {
					holder.sexView.setText(item.getValue(4));
				} else {

					holder.sexView.setText(String.format("[语音 %s]",formatDuration(item.getRecordTime())));
				}
			}
			
			String url = item.getValue(2);
			// On a cache hit the bitmap is shown at once. On a miss the default avatar goes in
			// first so a recycled row drops its old picture. Then the url is bound to the view and
			// a 64 by 64 request is queued.
			Bitmap bm = BitmapCache.getBitmap(url);
			if (bm != null) {
				holder.headImage.setImageBitmap(bm);	
			} else {
				holder.headImage.setImageBitmapWithOutConvert(defaultAvatar);
				imageLoadListener.bindView(url, holder.headImage);
                ImageRequest request = new ImageRequest(64.0F, 64.0F, url, true);
                ViewDownloadTask task = new ViewDownloadTask(url, request, imageLoadListener);
                DownloadManager.getInstance().enqueue((Activity) context, task);				
			}
			
			// isRead is set before the database call, so redrawing the row while scrolling does
			// not call deleteSystemMessage again for the id in field 0.
			if (!item.isRead) {
				item.isRead = true;
				messageMarker.deleteSystemMessage(Util.toInt(item.getValue(0)));
			}			      		
		}

			
		return convertView;
	}
}
