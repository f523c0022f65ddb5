/*
 * List adapter for recent conversations. It holds its own copy of Message2 items and builds each
 * row with avatar, nickname, distance, time, a content summary and an unread count read from the
 * database. When the list is empty it reports one row with a null item and id -1, which getView
 * turns into a full-size empty view; the click listeners test for that negative id. Avatars come
 * from BitmapCache when cached; otherwise the default avatar is shown and a 64x64 download is
 * queued, and LatestContactImageListener applies the result to the bound view.
 */
package com.taldatec.yueta.contact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.ContentType;
import com.taldatec.yueta.model.Gender;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.KeyValue;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.DistanceFormatter;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.IconWidget;

import java.util.ArrayList;
import java.util.List;

public class LatestContactAdapter extends BaseAdapter {
	/**
	 * List owned by the adapter; setItems replaces its contents rather than keeping the caller's
	 * list.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Shown while a contact's header image is not yet in the cache.
	 */
	private Bitmap defaultAvatar;
	/**
	 * One shared handler for all avatar downloads; each row registers its icon view with it
	 * through bindView.
	 */
	private BitmapImageHandler imageListener = new LatestContactImageListener(this);
	Activity activity;

	public LatestContactAdapter(Activity activity) {
		super();
		this.activity = activity;
		defaultAvatar = YuetaApp.getInstance().getDefaultBitmap();
	}

	private String formatDistance(float distance) {
		return DistanceFormatter.format(distance);
	}

	/**
	 * Turns seconds into a label, with minutes followed by ' only when nonzero, then seconds
	 * followed by ". For example, 75 gives 1'15" and 45 gives 45".
	 */
	private String formatDuration(int duration) {
		int minute = duration / 60;
		int second = duration % 60;
		StringBuilder builder = new StringBuilder();
		if (minute > 0) {
			builder.append(minute).append('\'');
		}
		builder.append(second).append('"');
		return builder.toString();
	}

	private String formatTime(long timestamp) {
		// The current time is shifted by the app's time offset before it is formatted against the
		// message timestamp.
		KeyValue entry = TimeFormat.MESSAGE
				.format(System.currentTimeMillis()
						+ YuetaApp.getInstance().getTimeOffset(), timestamp);
		// A null key or value becomes an empty string, so the result is at least a single space.
		return new StringBuilder(entry.key != null ? entry.key : "").append(' ')
				.append(entry.value != null ? entry.value : "").toString();

	}

	private String parseBody(String body) {
		// Location bodies are pipe-separated and the third field is taken as the address. "a|b"
		// gives "" and "a|b|c" gives "c".
		String[] fields = body.split("\\|");
		String address = fields.length >= 3 ? fields[2] : "";

		return address;
	}

	/**
	 * Overridable, so GreetListAdapter can replace the row's second line.
	 */
	protected String getSummary(Message2 contact) {
		ContentType type = contact.getContentType();
		String body = contact.getContent();
		int duration = contact.getRecordTime();
		String summary = body;

		// Audio shows its duration, pictures a fixed tag and locations the parsed address; any
		// other type shows the raw content.
		switch (type) {
		case Audio:
			summary = String.format("[语音 %s]", formatDuration(duration));
			break;
		case Picture:
			summary = "[图片]";
			break;
		case Location:
			body = contact.getContent();
			// An empty body shows the unknown label instead of being parsed.
			summary = body.length() > 0 ? parseBody(body) : "未知";
			summary = String.format("位置: %s", summary);
			break;
		default:
			break;
		}
		return summary;
	}

	public void setItems(List items) {
		// This only copies the given list, so callers must still call notifyDataSetChanged.
		this.items.clear();
		this.items.addAll(items);
	}

	public boolean hasNoItems() {
		return items.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so the empty placeholder can be shown.
		return items.size() == 0 ? 1 : items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.size() == 0 ? null : items.get(location);
	}

	@Override
	public long getItemId(int location) {
		// Returns -1 for the placeholder and otherwise the position itself; the click listeners
		// rely on this sign.
		return items.size() == 0 ? -1 : location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		Message2 contact = (Message2) getItem(position);
		// Placeholder path: the empty view is inflated fresh each time, sized to the parent's full
		// width and height, and gets no tag.
		if (contact == null) {
			itemView = activity.getLayoutInflater().inflate(
					R.layout.contact_empty_view, null);
			itemView.setLayoutParams(new AbsListView.LayoutParams(parent
					.getWidth(), parent.getHeight()));
		} else {
			// A recycled view is reused only if it carries a tag, and the untagged placeholder
			// never does, so it is never reused as a contact row.
			if (itemView == null || itemView.getTag() == null) {
				itemView = activity.getLayoutInflater().inflate(
						R.layout.contact_latest_list_item, null);
			}
			IconWidget iconView = (IconWidget) itemView.findViewById(R.id.icon);
			TextView nickView = (TextView) itemView.findViewById(R.id.name);
			TextView distanceView = (TextView) itemView
					.findViewById(R.id.distance);
			TextView timeView = (TextView) itemView.findViewById(R.id.time);
			TextView countView = (TextView) itemView.findViewById(R.id.count);
			TextView contenteView = (TextView) itemView
					.findViewById(R.id.content);
			iconView.setClickable(true);
			// A new listener on each bind makes the avatar open the profile of this row's contact.
			iconView.setOnClickListener(new LatestContactClickListener(this,
					contact));
			Util.logInfo("LatestContactAdapter", "iconView: " + iconView);
			Util.logInfo("LatestContactAdapter", "contacts: " + contact);
			// Any gender other than Male maps to 2.
			iconView.setSex(contact.getSex() == Gender.Male ? 1 : 2);

			Bitmap bitmap = BitmapCache.getBitmap(contact.getHeaderImg());
			if (bitmap != null) {
				iconView.setImageBitmap(bitmap);
			} else {
				iconView.setImageBitmapWithOutConvert(defaultAvatar);
				// The view is registered for this URL before the download is enqueued, so the
				// handler can find it when the bitmap arrives.
				imageListener.bindView(contact.getHeaderImg(), iconView);

				ImageRequest request = new ImageRequest(64f, 64f,
						contact.getHeaderImg(), true);
				ViewDownloadTask task = new ViewDownloadTask(contact
						.getHeaderImg(), request, imageListener);

				DownloadManager dm = DownloadManager.getInstance();
				dm.enqueue(activity, task);
			}
			nickView.setText(contact.getNick());
			distanceView.setText(formatDistance(contact.getDistance()));
			timeView.setText(formatTime(contact.getLastTime()));
			contenteView.setText(getSummary(contact));
			// This runs one database query for each bound row.
			int numUnreadMessage = YuetaDatabaseHelper.getInstance(activity)
					.countUnreadMessagesWith(contact.getUid());
			// INVISIBLE rather than GONE keeps the counter's space in the layout.
			countView.setVisibility(numUnreadMessage > 0 ? View.VISIBLE
					: View.INVISIBLE);
			if (numUnreadMessage > 0) {
				countView.setText(String.valueOf(numUnreadMessage));
			}
			// The tag marks the view as a reusable contact row; its value is the item id, which
			// here is the position.
			itemView.setTag((int) getItemId(position));
		}
		return itemView;
	}
}
