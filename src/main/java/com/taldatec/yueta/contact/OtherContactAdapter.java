/*
 * Cursor-backed adapter for the other-contacts list. newView inflates a row and caches its child
 * views in a ContactViewHolder tag. bindView builds a Contact from the cursor row and fills in
 * name, industry icon, text or voice intro, photo and wish markers, distance, age with
 * constellation, last-seen time and avatar. Downloaded audio bytes are stored in audioData, and a
 * new thread running playRunnable passes them on. playerViews maps audio keys to players for
 * AudioDownloadCallback, and locationHelper is the shared PlayerController that
 * OtherContactImageListener binds players to.
 */
package com.taldatec.yueta.contact;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadListener;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.Contact;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.KeyValue;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.DistanceFormatter;
import com.taldatec.yueta.util.IndustryManager;
import com.taldatec.yueta.util.PlayerController;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherContactAdapter extends CursorAdapter {
	Context context;
	IndustryManager industry;
	/**
	 * Last downloaded audio bytes. The download callbacks write them just before starting a new
	 * playThread, and AudioDecodeRunnable reads them.
	 */
	byte[] audioData;
	String audioKey;
	Bitmap defaultAvatar;
	private LayoutInflater inflater;

	public List list;

	String ageLabel;
	/**
	 * Maps an audio key to its YueTaPlayer for AudioDownloadCallback; a download whose key is
	 * missing here is ignored.
	 */
	HashMap playerViews = new HashMap();

	/**
	 * Each playback wraps this same Runnable in a new Thread, and it reads audioData only when it
	 * runs.
	 */
	Runnable playRunnable = new AudioDecodeRunnable(this);
	public DownloadListener downloadListener = new AudioDownloadCallback(this);
	BitmapImageHandler imageListener = new OtherContactImageListener(this);
	View.OnClickListener itemClickListener = new ContactAvatarClickListener(
			this);

	Thread playThread;
	PlayerController locationHelper;

	/**
	 * Stops the shared PlayerController; nothing happens if none was obtained.
	 */
	public void releaseLocator() {
		if (locationHelper != null)
			locationHelper.stop();
	}

	public OtherContactAdapter(Activity context, Cursor paramCursor) {
		// Passing false turns off automatic requery of the cursor.
		super(context, paramCursor, false);
		this.context = context;
		this.inflater = ((LayoutInflater) this.context
				.getSystemService("layout_inflater"));
		list = new ArrayList();
		ageLabel = context.getResources().getString(R.string.age);
		industry = IndustryManager.getInstance(context);
		Util.logError("", "mIndustry:" + industry);
		defaultAvatar = YuetaApp.getInstance().getDefaultBitmap();
		locationHelper = PlayerController.getInstance(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was attached in newView, so every row view passed here is expected to come
		// from there.
		ContactViewHolder holder = (ContactViewHolder) view.getTag();

		Contact conc = new Contact(cursor);
		if (conc != null) {
			holder.nameView.setText(conc.getNick());
			holder.uid = conc.getUid();

			Integer leftRes = this.industry
					.getIcon(conc.getIndustrys());
			// A missing icon or -1 falls back to the default industry icon.
			if ((leftRes == null) || (leftRes.intValue() == -1)) {
				holder.leftIcon.setImageResource(R.drawable.icon_job_12);
			} else {
				holder.leftIcon.setImageResource(leftRes.intValue());
			}
			// The first IntroType constant means a text intro. Any other constant shows the voice
			// player, with the intro content used as its URL.
			if (conc.getIntroType().ordinal() + 1 == 1) {
				holder.contentView.setText(conc.getIntroContent());
				holder.contentView.setVisibility(View.VISIBLE);
				holder.player.setVisibility(View.GONE);
			} else {
				holder.player.setTime(conc.getRecordTime());
				holder.contentView.setVisibility(View.GONE);
				holder.player.setVisibility(View.VISIBLE);
				holder.player.setUrl(conc.getIntroContent());
				holder.player.setTime(conc.getRecordTime());
				// A new ContactVoiceCallback on each bind ties the player to this row's audio URL.
				holder.player
						.setOnYueTaPlayerListener(new ContactVoiceCallback(
								this, conc.getIntroContent(), holder.player));
			}
			holder.rightIcon
					.setVisibility(conc.getPhotoNum() > 0 ? View.VISIBLE
							: View.GONE);

			holder.arrowIcon
					.setVisibility(conc.getWishNum() > 0 ? View.VISIBLE
							: View.GONE);
			holder.statusView.setText(DistanceFormatter.format(conc
					.getDistance()));
			// The birth date must have year, month and day in its first three entries; fewer
			// entries throw.
			String[] birthday = conc.getBirthDate();
			int year = Util.toInt(birthday[0]);
			int month = Util.toInt(birthday[1]);
			int day = Util.toInt(birthday[2]);

			String age = Utils.calculateAge(year, month, day)[0] + this.ageLabel
					+ " " + Utils.getConstellation(month, day);

			holder.countView.setText(age);
			// A lastTime of zero or less clears the time view instead of formatting it.
			if (conc.getLastTime() > 0) {
				long currentTime = System.currentTimeMillis()
						+ YuetaApp.getInstance().getTimeOffset();
				// lastTime is in seconds and is converted to milliseconds, so 1500 becomes
				// 1500000.
				long lastTime = conc.getLastTime() * 1000L;
				KeyValue entry = TimeFormat.LEAVE.format(currentTime, lastTime);
				String finaltime = entry.key != null ? entry.key : "";
				String time = entry.value != null ? entry.value + "" : "";
				holder.timeView.setText(new StringBuilder(finaltime).append(" ")
						.append(time).toString());
			} else
				holder.timeView.setText(null);

			// Adding one to the sex ordinal gives a 1-based value: the first constant becomes 1
			// and the second becomes 2.
			holder.iconView.setSex(conc.getSex().ordinal() + 1);

			String photoUrl = conc.getHeadImg();
			// The cache is looked up under the URL with the _64_64 suffix, which pairs with the
			// 64x64 request below.
			Bitmap bitmap = BitmapCache.getBitmap(Util.appendSuffixToFileName(
					photoUrl, "_64_64"));
			if (bitmap != null) {
				holder.iconView.setImageBitmap(bitmap);
			} else {
				holder.iconView.setImageBitmap(defaultAvatar);
				imageListener.bindView(conc.getHeadImg(), holder.iconView);

				ImageRequest requestHead = new ImageRequest(64f, 64f,
						conc.getHeadImg(), true);
				ViewDownloadTask taskHead = new ViewDownloadTask(
						conc.getHeadImg(), requestHead, imageListener);
				// The download is enqueued with the adapter itself as the first argument, not the
				// activity.
				DownloadManager.getInstance().enqueue(this, taskHead);
			}

		}

	}

	@Override
	public View newView(Context paramContext, Cursor cursor, ViewGroup parent) {
		View view = this.inflater.inflate(R.layout.contact_other_list_item,
				null);
		// One holder per inflated row, reused across binds through the view tag.
		ContactViewHolder holder = new ContactViewHolder(this);
		YueTaPlayer player = (YueTaPlayer) view
				.findViewById(R.id.yueTaPlayer1);
		holder.player = player;
		// The adapter's context must be an Activity; otherwise this cast throws.
		holder.player.setActivity((Activity) this.context);

		holder.nameView = ((TextView) view.findViewById(R.id.textViewName));
		holder.countView = ((TextView) view.findViewById(R.id.textViewAge));
		holder.timeView = ((TextView) view.findViewById(R.id.TextViewTime));
		holder.statusView = ((TextView) view
				.findViewById(R.id.TextViewDistance));
		holder.contentView = ((TextView) view
				.findViewById(R.id.textViewContent));
		holder.iconView = ((IconWidget) view.findViewById(R.id.iconWidget1));
		holder.leftIcon = ((ImageView) view
				.findViewById(R.id.ImageViewindustry));
		holder.rightIcon = ((ImageView) view.findViewById(R.id.ImageView01));
		holder.arrowIcon = ((ImageView) view.findViewById(R.id.ImageView02));
		view.setTag(holder);
		
		// All rows share the single itemClickListener instance.
		view.setOnClickListener(itemClickListener);
		return view;
	}
}
