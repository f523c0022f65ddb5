/*
 * Feeds a list view with nearby user profiles, which can be replaced with setPeople or extended
 * page by page with addPeople. Each row shows a name, an industry icon, a text or audio intro,
 * photo and wish markers, distance, age with constellation, a time label and an avatar. Audio
 * intros use the same path as the home list: players keyed by URL in playerByUrl, a standby
 * listener binding the shared PlayerController, a play thread for cached audio, and a download and
 * decode thread for other audio. Avatars come from BitmapCache or a 64 by 64 download. The
 * avatar's tag holds its URL, so late images meant for a recycled row are not applied.
 */
package com.taldatec.yueta.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.CachedDownloadTask;
import com.taldatec.net.download.DownloadListener;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.UserProfile2;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.DistanceFormatter;
import com.taldatec.yueta.util.IndustryManager;
import com.taldatec.yueta.util.PlayerController;
import com.taldatec.yueta.util.PlayerTask;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PeopleNearByAdapter extends BaseAdapter {
	final String tag = "PeopleNearByAdapter";
	private LayoutInflater inflater;
	private BitmapImageHandler imageListener;
	Activity activity;
	/**
	 * Public and replaceable. When it is null, addPeople adopts the incoming list itself instead
	 * of copying it.
	 */
	public List people;
	IndustryManager industry;
	Bitmap defaultBitmap;
	String ageSuffix;
	/**
	 * Maps an intro URL to the player view last bound to it; listeners check the player against
	 * playbackManager.player before acting.
	 */
	HashMap playerByUrl = new HashMap();
	public PlayerController playbackManager;
	public boolean autoPlay = false;
	ChatActionListener standbyListener = new PeopleNearByStandbyListener(this);
	public DownloadListener downloadListener = new PeopleNearByDownloadListener(
			this);
	Thread playThread;
	Thread decodeThread;
	String currentUrl;
	/**
	 * When true, onSuccess discards downloaded audio without starting a decode.
	 */
	public boolean stopped;
	public boolean hasMore;
	/**
	 * One listener shared by all rows, attached only when a row is first inflated.
	 */
	View.OnClickListener itemClickListener = new UserClickListener(this);

	/**
	 * The age suffix, industry lookup, default avatar and controller are fetched once here and
	 * reused by every getView call.
	 */
	public PeopleNearByAdapter(Activity activity) {
		this.imageListener = new PeopleNearByImageListener(this);
		this.activity = activity;
		inflater = ((LayoutInflater) this.activity
				.getSystemService("layout_inflater"));
		people = new ArrayList();
		ageSuffix = activity.getResources().getString(R.string.age);
		industry = IndustryManager.getInstance(activity);
		Util.logError("", "mIndustry:" + industry);
		this.defaultBitmap = YuetaApp.getInstance().getDefaultBitmap();
		this.playbackManager = PlayerController
				.getInstance(this.activity);
	}

	/**
	 * A null list is ignored. Otherwise each element is cast to UserProfile2 while appending, so
	 * any element of another type throws ClassCastException.
	 */
	public void addPeople(List list) {
		if (list != null) {
			if (this.people == null)
				people = list;
			else {
				int size = list.size();
				for (int j = 0; j < size; ++j) {
					UserProfile2 profile = (UserProfile2) list
							.get(j);
					people.add(profile);
				}
			}
		}
	}

	/**
	 * A null argument keeps the current list instead of clearing it.
	 */
	public void setPeople(List list) {
		if (list != null) {
			this.people = list;
		}
	}

	@Override
	public int getCount() {
		if ((this.people == null) || (this.people.size() == 0))
			return 0;
		return this.people.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0L;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		UserProfile2 profile = null;
		// An empty or null list leaves profile null, and the row then only gets the default
		// avatar.
		if ((this.people != null) && (this.people.size() > 0)) {
			profile = (UserProfile2) this.people.get(pos);
		}
		ItemViewHolder2 holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.people_nearby_listitem, null);
			holder = new ItemViewHolder2(this);
			holder.player = ((YueTaPlayer) view
					.findViewById(R.id.yueTaPlayer1));
			holder.player.setActivity(activity);
			holder.nameText = ((TextView) view
					.findViewById(R.id.textViewName));
			holder.timeText = ((TextView) view
					.findViewById(R.id.textViewAge));
			holder.contentText = ((TextView) view
					.findViewById(R.id.TextViewTime));
			holder.titleText = ((TextView) view
					.findViewById(R.id.TextViewDistance));
			holder.descText = ((TextView) view
					.findViewById(R.id.textViewContent));
			holder.leftLayout = ((LinearLayout) view
					.findViewById(R.id.layoutSpace));
			holder.avatar = ((IconWidget) view
					.findViewById(R.id.iconWidget1));
			holder.icon1 = ((ImageView) view
					.findViewById(R.id.ImageViewindustry));
			holder.icon2 = ((ImageView) view
					.findViewById(R.id.ImageView01));
			holder.icon3 = ((ImageView) view
					.findViewById(R.id.ImageView02));
			view.setTag(holder);
			view.setOnClickListener(itemClickListener);
		} else {
			holder = (ItemViewHolder2) view.getTag();
		}
		// The layoutSpace section is hidden on every bind, whatever the profile holds.
		holder.leftLayout.setVisibility(View.GONE);
		if (profile != null) {
			holder.nameText.setText(profile.nick);
			holder.userId = profile.uid;
			// getIcon returning null or -1 falls back to icon_job_12; for example, a returned id
			// of -1 leaves m at -1 and selects the default icon.
			int m = -1;
			Integer iconId = this.industry.getIcon(profile.industries);
			if ((iconId != null) && (iconId != -1))
				m = iconId.intValue();
			int industryIcon = R.drawable.icon_job_12;
			if (m != -1) {
				industryIcon = m;
			}
			holder.icon1.setImageResource(industryIcon);
			// introType 1 shows intro as text, 2 treats intro as an audio URL, and any other value
			// hides both views.
			if (profile.introType == 1) {
				holder.descText.setText(profile.intro);
				holder.descText.setVisibility(View.VISIBLE);
				holder.player.setVisibility(View.GONE);
			} 
			else if (profile.introType == 2) {
				holder.descText.setVisibility(View.GONE);
				holder.player.setVisibility(View.VISIBLE);
				holder.player.setTime(profile.recordTime);
				holder.player.setUrl(profile.intro);
				// The uid is given to the player as its wish id, so isSamePlayer below matches on
				// the intro URL together with the uid.
				holder.player.setWishId(profile.uid);
				holder.player.setOnYueTaPlayerListener(this.standbyListener);
				// The state is restored only when the controller reports the same URL and uid.
				// Otherwise the recycled player is reset to status 0 and detached if it was the
				// controller's player.
				if ((this.playerByUrl.containsKey(profile.intro))
						&& (this.playbackManager.isSamePlayer(profile.intro,
								profile.uid))) {
					this.playbackManager.restorePlayer(holder.player);
				} else {
					if (this.playbackManager.player == holder.player) {
						this.playbackManager.player = null;
					}
					Util.logError(tag,
							"holder.yuetaplayer.setStatus(YueTaPlayer.STANDBY_STATUS, false);");
					holder.player.setStatus(0, false);
				}
				this.playerByUrl.put(profile.intro, holder.player);
			} 
			else {
				holder.player.setVisibility(View.GONE);
				holder.descText.setVisibility(View.GONE);
			}
			if (profile.isPhoto == 0) {
				holder.icon2.setVisibility(View.GONE);
			} 
			else {
				holder.icon2.setVisibility(View.VISIBLE);
			}

			if (profile.isWish == 0) {
				holder.icon3.setVisibility(View.GONE);
			} 
			else {
				holder.icon3.setVisibility(View.VISIBLE);
			}
			holder.titleText.setText(DistanceFormatter
					.format(profile.distance));
			// The label reads as age, the age suffix, two spaces, then the constellation from the
			// birth month and day.
			holder.timeText.setText(profile.age + this.ageSuffix + "  "
					+ Utils.getConstellation(profile.birthMonth, profile.birthDay));
			holder.contentText.setText(TimeFormat.formatTime(profile.time));
			holder.avatar.setSex(profile.sex);
			// On a cache miss, the default avatar is shown and bound to the URL before the
			// download is enqueued, so the listener can match the result.
			Bitmap cachedBitmap = BitmapCache.getBitmap(profile.headImg64);
			if (cachedBitmap == null) {
				Util.logError("", "ViewDownloadTask get Bitmap");
				holder.avatar.setImageBitmapWithOutConvert(this.defaultBitmap);
				this.imageListener.bindView(profile.headImg64, holder.avatar);
				// The tag lets the image listener skip results for recycled views
				holder.avatar.setTag(profile.headImg64);
				ImageRequest imageRequest = new ImageRequest(64.0F, 64.0F,
						profile.headImg64, true);
				ViewDownloadTask downloadTask = new ViewDownloadTask(
						profile.headImg64, imageRequest,
						this.imageListener);
				DownloadManager.getInstance().enqueue(this.activity,
						downloadTask);
			} else {
				holder.avatar.setImageBitmap(cachedBitmap);
			}
		} else {
			// Only the avatar is reset here; the text views keep what the recycled view last
			// showed.
			Util.logError(tag, "data == null pos:" + pos);
			holder.avatar.setImageBitmapWithOutConvert(this.defaultBitmap);
		}
		return view;
	}

	/**
	 * Attached to every audio player. Each callback calls the controller and then d.a(), as
	 * HomeAdapter's listener does.
	 */
	class PeopleNearByStandbyListener implements ChatActionListener {
		final PeopleNearByAdapter adapter;

		PeopleNearByStandbyListener(PeopleNearByAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onClear() {
			this.adapter.playbackManager.play();
			com.googlecode.androidilbc.d.a().h();
		}

		@Override
		public void onClose() {
			this.adapter.playbackManager.resume();
			com.googlecode.androidilbc.d.a().h();
		}

		@Override
		public void onInsert(String url) {
			YueTaPlayer player = (YueTaPlayer) this.adapter.playerByUrl
					.get(url);
			if (player == null) {
				Util.logError(url, "ERR player == null");
			} else {
				this.adapter.playbackManager.bindPlayer(player);
				if ((this.adapter.playThread != null)
						&& (this.adapter.playThread.isAlive()))
					this.adapter.playThread.interrupt();

				// Cached audio is played directly, otherwise it is downloaded first
				if (BitmapCache.isCached(url)) {
					Util.logError("", "-------1:");
					this.adapter.playThread = new Thread(
							new PeopleNearByAdapter.PeopleNearByPlayTask(this,
									url, player));
					this.adapter.playThread.start();
				} else {
					CachedDownloadTask downloadTask = new CachedDownloadTask(
							url, null);
					downloadTask
							.addListener(this.adapter.downloadListener);
					DownloadManager.getInstance().enqueue(
							this.adapter.activity, downloadTask);
					player.setStatus(1, true);
				}
				Util.logError("PeopleNearByAdapter", "onStandbyClick url:"
						+ url);
			}
		}

		@Override
		public void onPlay() {
			this.adapter.playbackManager.pause();
			com.googlecode.androidilbc.d.a().i();
		}
	}

	class PeopleNearByDownloadListener implements DownloadListener {
		final PeopleNearByAdapter owner;

		PeopleNearByDownloadListener(PeopleNearByAdapter adapter) {
			this.owner = adapter;
		}

		/**
		 * Only the player still bound to the controller is reset to status 0, and only on the UI
		 * thread.
		 */
		@Override
		public void onError(String url, Exception error) {
			Util.logError(tag, "onError url:" + url + " e:" + error);
			error.printStackTrace();
			YueTaPlayer player = (YueTaPlayer) this.owner.playerByUrl
					.get(url);
			if (player != this.owner.playbackManager.player)
				return;
			this.owner.activity
					.runOnUiThread(new PeopleNearByDownloadListener.PeopleNearByErrorRunnable(
							this, player));
		}

		@Override
		public void onSuccess(String url, byte[] data) {
			Util.logError(tag, "DownloadListener ok. url:" + url);
			if (!this.owner.stopped) {
				YueTaPlayer player = (YueTaPlayer) this.owner.playerByUrl
						.get(url);
				if ((player == null)
						|| (player != this.owner.playbackManager.player))
					return;
				// Each decode gets its own task, given its bytes and player before its thread starts.
				this.owner.currentUrl = url;
				PeopleNearByDecodeTask task = new PeopleNearByDecodeTask(this.owner);
				task.bytes = data;
				task.player = player;
				if ((this.owner.decodeThread != null)
						&& (this.owner.decodeThread.isAlive())) {
					this.owner.decodeThread.interrupt();
				}
				this.owner.decodeThread = new Thread(task);
				this.owner.decodeThread.start();
			}
		}

		/**
		 * Posted to the UI thread to put the failed player back to status 0.
		 */
		class PeopleNearByErrorRunnable implements Runnable {
			final PeopleNearByAdapter.PeopleNearByDownloadListener listener;
			final YueTaPlayer player;

			PeopleNearByErrorRunnable(
					PeopleNearByAdapter.PeopleNearByDownloadListener listener,
					YueTaPlayer player) {
				this.listener = listener;
				this.player = player;
			}

			@Override
			public void run() {
				this.player.setStatus(0, false);
			}
		}
	}

	/**
	 * Unlike HomeAdapter, this decode task carries its own bytes, so a newer download cannot
	 * change the data an earlier task reads.
	 */
	class PeopleNearByDecodeTask extends PlayerTask {
		final PeopleNearByAdapter owner;
		byte[] bytes;

		PeopleNearByDecodeTask(PeopleNearByAdapter adapter) {
			owner = adapter;
		}

		@Override
		public void run() {
			// Runs on decodeThread and reads the bytes given to this task before the thread started.
			com.googlecode.androidilbc.d.a().b(this.bytes);
			this.owner.activity
					.runOnUiThread(new PeopleNearByAdapter.PeopleNearByDecodeDoneRunnable(
							this));
		}
	}

	/**
	 * Posted after a decode. It sets status 2 on the player and the controller, only if the task's
	 * player is still bound.
	 */
	class PeopleNearByDecodeDoneRunnable implements Runnable {
		final PeopleNearByAdapter.PeopleNearByDecodeTask task;

		PeopleNearByDecodeDoneRunnable(
				PeopleNearByAdapter.PeopleNearByDecodeTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			Util.logError("PeopleNearByAdapter", "mPlayer:" + this.task.player);
			if (this.task.player == this.task.owner.playbackManager.player) {
				this.task.owner.playbackManager.player.setStatus(2, true);
				this.task.owner.playbackManager.setStatus(2);
			}
		}
	}

	/**
	 * Runs on playThread. It calls d.a().j(), b() with the cached bytes for the URL, and h(), in
	 * that order, then posts the start runnable.
	 */
	class PeopleNearByPlayTask implements Runnable {
		final PeopleNearByAdapter.PeopleNearByStandbyListener listener;
		final YueTaPlayer player;
		final String url;

		PeopleNearByPlayTask(
				PeopleNearByAdapter.PeopleNearByStandbyListener listener,
				String url, YueTaPlayer player) {
			this.listener = listener;
			this.url = url;
			this.player = player;
		}

		@Override
		public void run() {
			com.googlecode.androidilbc.d.a().j();
			com.googlecode.androidilbc.d.a().b(
					BitmapCache.getCachedBytes(this.url));
			com.googlecode.androidilbc.d.a()
					.h();
			this.listener.adapter.activity
					.runOnUiThread(new PeopleNearByAdapter.PeopleNearByPlayStartRunnable(
							this));
		}
	}

	/**
	 * Plain ImageViews get the bitmap unconditionally. An IconWidget gets it only when its tag
	 * still equals the loaded URL, so a recycled avatar keeps its newer image.
	 */
	private class PeopleNearByImageListener extends BitmapImageHandler {
		final PeopleNearByAdapter owner;

		PeopleNearByImageListener(PeopleNearByAdapter adapter) {
			this.owner = adapter;
		}

		@Override
		public void onBitmapLoaded(View view, String url,
				Bitmap bitmap) {
			if ((view instanceof ImageView)) {
				((ImageView) view).setImageBitmap(bitmap);
			} else if ((view instanceof IconWidget)) {
				String viewTag = (String) ((IconWidget) view).getTag();
				if ((viewTag != null) && (viewTag.equals(url))) {
					((IconWidget) view).setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Sets status 2 on the UI thread, only if the play task's player is still the controller's
	 * bound player.
	 */
	class PeopleNearByPlayStartRunnable implements Runnable {
		final PeopleNearByAdapter.PeopleNearByPlayTask task;

		PeopleNearByPlayStartRunnable(
				PeopleNearByAdapter.PeopleNearByPlayTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			if (task.player == task.listener.adapter.playbackManager.player) {
				task.player.setStatus(2, true);
			}
		}
	}
}
