/*
 * Feeds a list view with wish summaries, placing the top items ahead of the regular items, so
 * positions below topItems.size() come from topItems and the rest from listItems. Each row shows
 * either wish text or an audio player, plus an icon, response and comment counts, and a day and
 * time label. Audio rows record their YueTaPlayer in playerByUrl under the content URL. When a
 * player is tapped, the standby listener looks it up there and binds it to the shared
 * PlayerController. Cached audio then runs on a play thread, and other audio is downloaded and
 * handed to a decode thread. Background work reports back through runOnUiThread runnables that
 * change a player only while it is still the controller's bound player.
 */
package com.taldatec.yueta.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidilbc.d;
import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.CachedDownloadTask;
import com.taldatec.net.download.DownloadListener;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.KeyValue;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.PlayerController;
import com.taldatec.yueta.util.PlayerTask;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.YueTaPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeAdapter extends BaseAdapter {
	final String tag = "HomeAdapter";
	/**
	 * Reassigned in the constructor; getView compares image paths against it to choose local
	 * decoding over the cache or a download.
	 */
	public static String sdCardPath = Environment.getExternalStorageDirectory()
			.toString();
	private LayoutInflater inflater;
	/**
	 * getCount treats a null list as empty, but getItem and getView call listItems.size() and
	 * get() directly, so they expect a non-null list.
	 */
	private ArrayList listItems = new ArrayList();
	private ArrayList topItems = new ArrayList();
	Activity activity;

	/**
	 * Maps an audio URL to the player view last bound to it in getView. Rows are recycled, so one
	 * player can sit under several URLs; listeners therefore compare the looked-up player with
	 * playbackManager.player before acting.
	 */
	public HashMap playerByUrl = new HashMap();
	/**
	 * Shared controller from PlayerController.getInstance; its player field is the one player
	 * whose async results are applied.
	 */
	public PlayerController playbackManager;
	public ChatActionListener standbyListener = new HomeStandbyListener(this);
	/**
	 * One reusable task: onSuccess sets its player and the shared audioBytes just before starting
	 * each new decodeThread.
	 */
	PlayerTask decodeTask = new HomeDecodeTask(this);
	Thread decodeThread;
	public DownloadListener downloadListener = new HomeDownloadListener(this);
	byte[] audioBytes;
	String currentUrl;
	/**
	 * Holds the HomePlayTask thread; onInsert interrupts a live one before starting the next.
	 */
	Thread playThread;

	/**
	 * Counts only the regular items, not the top items; a null list gives 0.
	 */
	public int getListCount() {
		int i = 0;
		if (listItems != null) {
			i = i + listItems.size();
		}
		return i;
	}

	public void setListItems(ArrayList items) {
		listItems = items;
	}

	/**
	 * None of these setters calls notifyDataSetChanged, so the caller must do it after replacing
	 * the lists.
	 */
	public void setItems(ArrayList items, ArrayList top) {
		listItems = items;
		topItems = top;
	}

	public void setTopItems(ArrayList top) {
		topItems = top;
	}

	@Override
	public int getCount() {
		int i = 0;
		if (listItems != null) {
			i = i + listItems.size();
		}
		if (topItems != null) {
			i = i + topItems.size();
		}
		return i;
	}

	/**
	 * Sets the loaded bitmap on whatever view it is given, with no check that the view still shows
	 * the same URL.
	 */
	class HomeImageListener extends BitmapImageHandler {
		final HomeAdapter owner;

		HomeImageListener(HomeAdapter adapter) {
			owner = adapter;
		}

		@Override
		public void onBitmapLoaded(View view, String url,
				Bitmap bitmap) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}

	/**
	 * One handler shared by all rows; getView binds each icon view to its thumbnail URL before
	 * enqueueing the download.
	 */
	private BitmapImageHandler mImageListener = new HomeImageListener(this);
	
	class HomeDownloadListener implements DownloadListener {
		final HomeAdapter owner;

		HomeDownloadListener(HomeAdapter adapter) {
			owner = adapter;
		}

		@Override
		public void onSuccess(String url, byte[] data) {
			Util.logError(tag, "DownloadListener ok. url:" + url);
			YueTaPlayer player = (YueTaPlayer) owner.playerByUrl
					.get(url);
			if ((player == null)
					|| (player != playbackManager.player))
				return;
			audioBytes = data;
			currentUrl = url;
			decodeTask.player = player;
			// An earlier decode still running is interrupted before the task is started again on a
			// new thread with the new bytes.
			if ((decodeThread != null) && (decodeThread.isAlive())) {
				decodeThread.interrupt();
			}
			decodeThread = new Thread(decodeTask);
			decodeThread.start();
		}

		@Override
		public void onError(String url, Exception error) {
			Util.logError(tag, "onError url:" + url + " e:"
					+ error);
			error.printStackTrace();
			YueTaPlayer player = (YueTaPlayer) owner.playerByUrl
					.get(url);
			if (player != playbackManager.player)
				return;
			activity.runOnUiThread(new HomeErrorRunnable(this, player));
		}
	}

	class HomeErrorRunnable implements Runnable {
		final HomeAdapter.HomeDownloadListener listener;
		final YueTaPlayer player;

		HomeErrorRunnable(HomeAdapter.HomeDownloadListener listener, YueTaPlayer player) {
			this.listener = listener;
			this.player = player;
		}

		@Override
		public void run() {
			player.setStatus(0, false);
		}
	}

	/**
	 * Posted to the UI thread after a decode. It sets status 2 on both the player and the
	 * controller, only if the task's player is still the bound one.
	 */
	class HomeDecodeDoneRunnable implements Runnable {
		final HomeAdapter.HomeDecodeTask task;

		HomeDecodeDoneRunnable(HomeAdapter.HomeDecodeTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			Util.logError(tag, "mPlayer:" + task.player);
			if (task.player == playbackManager.player) {
				playbackManager.player.setStatus(2, true);
				playbackManager.setStatus(2);
			}
		}
	}

	/**
	 * Runs on decodeThread. It passes the adapter-wide audioBytes, read when run starts, to
	 * d.a().b, then posts the done runnable.
	 */
	class HomeDecodeTask extends PlayerTask {
		final HomeAdapter owner;

		HomeDecodeTask(HomeAdapter adapter) {
			owner = adapter;
		}

		@Override
		public void run() {
			d.a().b(audioBytes);
			activity.runOnUiThread(new HomeDecodeDoneRunnable(this));
		}
	}

	class HomePlayStartRunnable implements Runnable {
		final HomeAdapter.HomePlayTask task;

		HomePlayStartRunnable(HomeAdapter.HomePlayTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			if (task.player == task.listener.activeAdapter.playbackManager.player) {
				task.player.setStatus(2, true);
			}
		}
	}

	/**
	 * Runs on playThread. It calls d.a().j(), then b() with the cached bytes for the URL, then
	 * h(), in that order, and then posts the start runnable.
	 */
	class HomePlayTask implements Runnable {
		final HomeAdapter.HomeStandbyListener listener;
		final YueTaPlayer player;
		final String url;

		HomePlayTask(HomeAdapter.HomeStandbyListener listener, String url,
				YueTaPlayer player) {
			this.listener = listener;
			this.url = url;
			this.player = player;
		}

		@Override
		public void run() {
			d.a().j();
			d.a().b(BitmapCache.getCachedBytes(url));
			d.a().h();
			listener.activeAdapter.activity
					.runOnUiThread(new HomeAdapter.HomePlayStartRunnable(this));
		}
	}

	/**
	 * Set as the action listener on every audio player in getView; each callback pairs a
	 * controller call with a d.a() call.
	 */
	class HomeStandbyListener implements ChatActionListener {
		final HomeAdapter activeAdapter;

		HomeStandbyListener(HomeAdapter adapter) {
			activeAdapter = adapter;
		}

		@Override
		public void onClear() {
			activeAdapter.playbackManager.play();
			d.a().h();
		}

		@Override
		public void onClose() {
			activeAdapter.playbackManager.resume();
			d.a().h();
		}

		/**
		 * Binds the tapped URL's player to the controller. Cached audio goes straight to a play
		 * thread; otherwise a download is enqueued and the player shows status 1 until onSuccess
		 * or onError.
		 */
		@Override
		public void onInsert(String url) {
			Util.logError(tag, "onStandbyClick url:" + url);
			YueTaPlayer player = (YueTaPlayer) activeAdapter.playerByUrl
					.get(url);
			if (player == null) {
				return;
			}
			activeAdapter.playbackManager.bindPlayer(player);
			if ((activeAdapter.playThread != null)
					&& (activeAdapter.playThread.isAlive()))
				activeAdapter.playThread.interrupt();

			// Cached audio is played directly, otherwise it is downloaded first
			if (BitmapCache.isCached(url)) {
				if (player != null) {
					activeAdapter.playThread = new Thread(new HomePlayTask(
							this, url, player));
					activeAdapter.playThread.start();
				}
			} else {
				// The shared downloadListener is attached here, so completion comes back through
				// its stale-player checks.
				CachedDownloadTask downloadTask = new CachedDownloadTask(
						url, null);
				downloadTask
						.addListener(activeAdapter.downloadListener);
				DownloadManager.getInstance().enqueue(activeAdapter.activity,
						downloadTask);
				player.setStatus(1, true);
			}
		}

		@Override
		public void onPlay() {
			activeAdapter.playbackManager.pause();
			d.a().i();
		}
	}

	@Override
	public Object getItem(int pos) {
		Object result = null;
		if ((topItems == null) || (topItems.size() == 0)) {
			if (pos < listItems.size()) {
				result = (WishSummary) listItems.get(pos);
			}
		} else {
			if (pos < topItems.size()) {
				result = (WishSummary) topItems.get(pos);
				return result;
			}
			if ((pos >= topItems.size())
					&& (pos < topItems.size() + listItems.size())) {
				result = (WishSummary) listItems.get(pos
						- topItems.size());
				return result;
			}
		}
		return result;
	}

	/**
	 * The "layout_inflater" string is the value of Context.LAYOUT_INFLATER_SERVICE.
	 */
	public HomeAdapter(Activity activity) {
		this.activity = activity;
		sdCardPath = Environment.getExternalStorageDirectory().toString();
		this.inflater = ((LayoutInflater) this.activity
				.getSystemService("layout_inflater"));
		this.playbackManager = PlayerController.getInstance(this.activity);
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		HomeViewHolder holder = null;
		if ((convertView == null)) {
			convertView = inflater.inflate(R.layout.yueta_home_listitem, null);
			holder = new HomeViewHolder(this);
			holder.player = ((YueTaPlayer) convertView
					.findViewById(R.id.yueTaPlayer1));
			holder.player.setActivity(activity);

			holder.wishText = ((TextView) convertView.findViewById(R.id.wish));
			holder.responseText = ((TextView) convertView
					.findViewById(R.id.response));
			holder.commentText = ((TextView) convertView
					.findViewById(R.id.comment));
			holder.topLine = (ImageView) convertView.findViewById(R.id.lineTop);
			holder.wishIcon = ((ImageView) convertView
					.findViewById(R.id.wishIcon));
			holder.markView = convertView.findViewById(R.id.mark);
			holder.dayText = ((TextView) convertView.findViewById(R.id.timeDay));
			holder.timeText = ((TextView) convertView.findViewById(R.id.time));
			convertView.setTag(holder);
		} else {
			holder = (HomeViewHolder) convertView.getTag();
		}
		// The first row hides its connecting top line.
		if (pos == 0)
			holder.topLine.setVisibility(View.INVISIBLE);
		else {
			holder.topLine.setVisibility(View.VISIBLE);
		}
		WishSummary summary = null;
		// Same position mapping as getItem, but with no upper bound check.
		if ((topItems == null) || (topItems.size() == 0)) {
			summary = (WishSummary) listItems.get(pos);
		} else {
			if (pos < topItems.size()) {
				summary = (WishSummary) topItems.get(pos);
			} else {
				summary = (WishSummary) listItems
						.get(pos - topItems.size());
			}
		}
		if (summary == null) {
			return convertView;
		}
		holder.wishIcon.setTag(summary);
		if (summary.type == 2) {
			holder.player.setVisibility(View.VISIBLE);
			holder.wishText.setVisibility(View.GONE);
			holder.player.setUrl(summary.content);
			holder.player.setTime(summary.recordTime);
			holder.player.setOnYueTaPlayerListener(standbyListener);
			// The player's state is restored only if this URL was bound before and the controller
			// reports the same content and wish id. Otherwise the recycled player is reset to
			// status 0 and, if it was the controller's player, detached from the controller, so it
			// does not carry another item's playback.
			if ((playerByUrl.containsKey(summary.content))
					&& (playbackManager.isSamePlayer(summary.content,
							summary.wishId))) {
				playbackManager.restorePlayer(holder.player);
			} else {
				if (playbackManager.player == holder.player) {
					playbackManager.player = null;
				}
				Util.logError(tag,
						"holder.yuetaplayer.setStatus(YueTaPlayer.STANDBY_STATUS, false);");
				holder.player.setStatus(0, false);
			}
			// Recorded after the restore check, so the map always points at the view now showing
			// this URL.
			playerByUrl.put(summary.content, holder.player);
		} else {
			holder.player.setVisibility(View.GONE);
			holder.wishText.setVisibility(View.VISIBLE);
			holder.wishText.setText(summary.content);
		}

		// Status 0 shows a loading placeholder first; it is replaced only when a bitmap is
		// decoded, found in the cache or downloaded.
		if (summary.sendStatus == 0) {
			holder.markView.setVisibility(View.GONE);
			holder.wishIcon
					.setImageResource(R.drawable.icon_loading_small);
			// Images on external storage are decoded directly, others come from the cache or are downloaded
			if (summary.imageUrl.startsWith(sdCardPath)) {
				Bitmap bitmap = BitmapFactory.decodeFile(summary.imageUrl);
				if (bitmap != null) {
					holder.wishIcon.setImageBitmap(bitmap);
				}
			} else {

				Bitmap cachedBitmap = BitmapCache
						.getBitmap(summary.thumbnailUrl);
				// On a cache miss, the icon is bound to the thumbnail URL before the download is
				// enqueued, so the handler knows which view to fill.
				if (cachedBitmap == null) {
					mImageListener.bindView(summary.thumbnailUrl,
							holder.wishIcon);
					DownloadManager
							.getInstance()
							.enqueue(
									this,
									new ViewDownloadTask(
											summary.thumbnailUrl, null,
											mImageListener));
				} else {
					holder.wishIcon.setImageBitmap(cachedBitmap);
				}
			}

		} else if (summary.sendStatus == 1) {
			// Statuses 1 and 2 both decode the image as a local file; only status 1 shows the mark
			// view. Any other status leaves the icon and mark as the recycled view had them.
			holder.markView.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeFile(summary.imageUrl);
			if (bitmap != null) {
				holder.wishIcon.setImageBitmap(bitmap);
			}
		} else if (summary.sendStatus == 2) {
			holder.markView.setVisibility(View.GONE);
			Bitmap bitmap = BitmapFactory.decodeFile(summary.imageUrl);
			if (bitmap != null) {
				holder.wishIcon.setImageBitmap(bitmap);
			}
		}
		holder.responseText.setText(summary.responseNum + "");
		holder.commentText.setText(summary.commentNum + "");
		// The current time is shifted by the app's time offset, and summary.time is in seconds, so
		// it is scaled to milliseconds; 1500 seconds becomes 1,500,000 ms.
		long now = System.currentTimeMillis()
				+ YuetaApp.getInstance().getTimeOffset();
		// The returned pair holds the day label in key and the time label in value.
		KeyValue dayAndTime = TimeFormat.HOMEPAGE.format(now,
				summary.time * 1000L);
		holder.dayText.setText(dayAndTime.key);
		holder.timeText.setText(dayAndTime.value);
		return convertView;
	}
}
