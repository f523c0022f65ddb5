/*
 * Fills a ListView with UserCard rows for the people who answered a wish. Each row shows a name,
 * age with constellation, time, distance and avatar, plus either text or a voice clip. Voice rows
 * register their YueTaPlayer in playerMap under the clip URL. The listener and runnable classes
 * look players up there and act only while that player is the one bound to the shared
 * PlayerController. Playback state such as audioData, playThread, downloadThread and playTask is
 * kept here as package fields, so those classes share it.
 */
package com.taldatec.yueta.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadListener;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.R;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.UserCard;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.DistanceFormatter;
import com.taldatec.yueta.util.PlayerController;
import com.taldatec.yueta.util.PlayerTask;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WishResponsePeopleAdapter extends BaseAdapter {
	final String tag = "WishResponsePeopleAdapter";
	Activity activity;

	List items = new ArrayList();

	private LayoutInflater inflater;
	String ageSuffix;
	Bitmap defaultBitmap;

	/**
	 * The activity supplies the inflater, the age suffix, the default avatar and the
	 * PlayerController. It also provides the UI thread that the helper classes post to.
	 */
	public WishResponsePeopleAdapter(Activity activity) {
		super();
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ageSuffix = activity.getResources().getString(R.string.age);
		defaultBitmap = Util.getDefaultHeadBitmap(activity);
		audioManager = PlayerController.getInstance(activity);
	}

	/**
	 * Null users are skipped and duplicates are kept. addItem does not notify the list, so callers
	 * refresh it after adding.
	 */
	public void addItem(UserCard user) {
		if (user != null) {
			if (items == null) {
				items = new ArrayList();
			}
			items.add(user);

		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ResponseViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in. The holder and the click
		// listener are attached once, and recycled rows reuse both.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.wish_response_people_listitem, null);
			holder = new ResponseViewHolder(this);

			holder.player = (YueTaPlayer) convertView
					.findViewById(R.id.yueTaPlayer1);

			holder.player.setActivity(activity);

			holder.icon = (IconWidget) convertView
					.findViewById(R.id.iconWidget1);
			holder.name = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.age = (TextView) convertView.findViewById(R.id.textViewAge);
			holder.time = (TextView) convertView
					.findViewById(R.id.TextViewTime1);
			holder.distance = (TextView) convertView
					.findViewById(R.id.TextViewDistance);
			holder.content = (TextView) convertView
					.findViewById(R.id.textViewContent);
			convertView.setTag(holder);
			convertView.setOnClickListener(itemClickListener);
		} else {
			
			holder = (ResponseViewHolder) convertView.getTag();
		}
		UserCard data = (UserCard) this.items.get(position);

		if (data != null) {
			holder.name.setText(data.getValue(7));
			// Values are read from UserCard by index: 7 is the name, 0 the uid, 3 the content
			// type, 4 the text or clip URL, 5 the value for setTime and 8 the distance.
			holder.uid = data.getValue(0);
			holder.time.setText(TimeFormat.formatTime(data.time));
			// content type: "1" is text, "2" is voice
			if ("1".equals(data.getValue(3))) {
				holder.content.setText(data.getValue(4));
				holder.content.setVisibility(View.VISIBLE);
				holder.player.setVisibility(View.GONE);
			} else if ("2".equals(data.getValue(3))) {
				holder.content.setVisibility(View.GONE);
				holder.player.setVisibility(View.VISIBLE);
				holder.player.setTime(Util.toInt(data
						.getValue(5)));
				holder.player.setUrl(data.getValue(4));
				holder.player.setOnYueTaPlayerListener(playerListener);

				// A recycled row may have shown another clip. If the controller reports the same
				// URL and uid, it restores its state onto this player. Otherwise it lets go of
				// this view if it held it, and the player is reset to status 0.
				if (playerMap.containsKey(data.getValue(4))
						&& audioManager.isSamePlayer(
								data.getValue(4),
								data.getUid())) {
					audioManager.restorePlayer(holder.player);
				} else {
					if (audioManager.player == holder.player) {
						audioManager.player = null;
					}
					Util.logError("WishResponsePeopleAdapter",
							"holder.yuetaplayer.setStatus(YueTaPlayer.STANDBY_STATUS, false);");
					holder.player.setStatus(0, false);

				}

				// The map entry is rewritten on each bind, so the URL points at the view that
				// showed it most recently.
				playerMap.put(data.getValue(4),
						holder.player);
			} else {
				holder.content.setVisibility(View.GONE);
				holder.player.setVisibility(View.GONE);
			}
			Util.logError(
					"WishResponsePeopleAdapter",
					"uid:"
							+ holder.uid
							+ "  distance:"
							+ Util.toFloat(data
									.getValue(8))
							+ "  age:"
							+ Utils.getAgeText(data.birthYear, data.birthMonth,
									data.birthDay)
							+ ageSuffix
							+ "  Constellation:"
							+ Utils.getConstellation(data.birthMonth,
									data.birthDay) + " time:" + data.time
							+ " data.year:" + data.birthYear + "  data.month:"
							+ data.birthMonth + "  data.day:" + data.birthDay);
			holder.distance.setText(DistanceFormatter.format(Util
					.toFloat(data.getValue(8))));
			holder.age.setText(Utils.getAgeText(data.birthYear, data.birthMonth - 1,
					data.birthDay)
					+ ageSuffix
					+ " "
					+ Utils.getConstellation(data.birthMonth, data.birthDay));

			holder.icon.setSex(data.getSex());

			// On a cache miss the default avatar is shown at once. bindView pairs the URL with
			// this icon before a 64 by 64 request is queued.
			Bitmap bitmap = BitmapCache.getBitmap(data.headImgUrl);
			if (bitmap == null) {
				Util.logError("", "ViewDownloadTask get Bitmap");
				holder.icon.setImageBitmapWithOutConvert(defaultBitmap);
				imageListener.bindView(data.headImgUrl, holder.icon);

				ImageRequest request = new ImageRequest(64.0F, 64.0F, data.headImgUrl, true);
				ViewDownloadTask task = new ViewDownloadTask(data.headImgUrl,
						request, imageListener);

				DownloadManager.getInstance().enqueue(activity, task);

			} else {
				holder.icon.setImageBitmap(bitmap);
			}

		} else {
			// A null entry still resets the icon, so a recycled row does not keep the previous
			// person's avatar.
			holder.icon.setImageBitmapWithOutConvert(defaultBitmap);
		}
		return convertView;
	}

	View.OnClickListener itemClickListener = new ResponsePeopleHeadClickListener(
			this);
	public PlayerController audioManager;
	ChatActionListener playerListener = new PlayerEventListener(this);
	HashMap playerMap = new HashMap<String, YueTaPlayer>();
	byte[] audioData;
	String audioUrl;
	Thread playThread;
	Thread downloadThread;
	/**
	 * One CacheAudioTask is shared by every download; its player field is set before each new
	 * thread runs it.
	 */
	PlayerTask playTask = new CacheAudioTask(this);
	/**
	 * Added to every CachedDownloadTask that PlayerEventListener queues.
	 */
	public DownloadListener downloadListener = new AudioDownloadListener(this);

	private BitmapImageHandler imageListener = new ResponseImageListener(this);

}
