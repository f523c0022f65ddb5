/*
 * Backs the wish list: row 0 shows pendingItem, the latest sent wish from the database, when one
 * is kept, and the other rows map to items shifted by one. getView binds text, counters, the
 * avatar and the wish image (from cache, an sd-card file or a BitmapLoadTask). For voice wishes it
 * also binds a YueTaPlayer stored in playerMap under its audio url. PlayerCallback,
 * WishDownloadListener and RecordTask share this adapter's fields: they pass downloaded bytes
 * through audioData and check playerManager.player to ignore unbound players. reSendWish queues a
 * create-wish message and starts TimeoutTask to check its send status.
 */
package com.taldatec.yueta.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadListener;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.ConversationEntry;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.upload.FileCategory;
import com.taldatec.yueta.upload.OssUploader;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.BitmapLoadTask;
import com.taldatec.yueta.util.DistanceFormatter;
import com.taldatec.yueta.util.ImageHelper;
import com.taldatec.yueta.util.PlayerController;
import com.taldatec.yueta.util.PlayerTask;
import com.taldatec.yueta.util.TaskTag;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 许愿墙，附近的人adapter
 */
public class WishAdapter extends BaseAdapter {

	final String logTag = "WishNearByAdapter";

	/**
	 * Attached to each audio download that PlayerCallback.onInsert enqueues.
	 */
	public DownloadListener downloadListener;


    /**
     * Its player field is the currently bound YueTaPlayer, and callbacks and getView compare
     * against it before touching a player.
     */
    public PlayerController playerManager;

	/**
	 * Holds WishSummary objects; when there is a pending wish, items.get(i) is shown at row i + 1.
	 */
	public List items;

	View.OnClickListener itemClickListener;

	public boolean paused;
	/**
	 * WishDownloadListener.onSuccess drops finished downloads while this is true.
	 */
	public boolean stopped;
	public boolean hasMore;

	/**
	 * Maps an audio url to the YueTaPlayer last bound for it in getView; a later row with the same
	 * url replaces the entry.
	 */
	HashMap playerMap;
	ChatActionListener playerListener;
	/**
	 * One RecordTask is reused for every download: onSuccess sets its player and runs it on a new
	 * downloadThread.
	 */
	PlayerTask  recordTask;
	Activity activity;
	View.OnClickListener playClickListener;

	private LayoutInflater inflater;
	BaseAdapter adapter;
	/**
	 * 213 in dip units converted by Utils.convertDimension; itemHeight copies it, so wish images
	 * are requested square.
	 */
	int itemWidth;
	int itemHeight;

	YuetaDatabaseHelper wishCache;

	private BitmapImageHandler imageListener ;

	Resources resources;
	Bitmap defaultBitmap;

    /**
     * Shown at row 0, and searched before items by removeItem and the two counter methods.
     */
    public WishSummary pendingItem = null;
	List sendList = new ArrayList();
	ArrayList wishItems = new ArrayList();

	// 下载完成待播放的语音数据
	byte[] audioData;
	String audioUrl;
	/**
	 * Each field holds the latest thread; before a new one starts, the earlier one is interrupted
	 * if it is still alive.
	 */
	Thread downloadThread;
	Thread playThread;

	final int defaultSize = 213;

	//构造方法
	public WishAdapter(Activity activity) {
		// PlayerCallback, RecordTask and WishDownloadListener only store this adapter in their
		// constructors and read fields such as activity when called, so creating them before
		// activity is assigned is fine.
		playerMap = new HashMap();

		playerListener = new PlayerCallback(this);
		recordTask = new RecordTask(this);
		downloadListener = new WishDownloadListener(this);
		itemClickListener = new WishItemClickListener(this);
		playClickListener = new WishHeadImageClickListener(this);
		imageListener = new NearByImageLoadListener(this);
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = this;
		// 列表中愿望图片的宽和高
		itemWidth = (int) Utils.convertDimension(this.activity,
			    TypedValue.COMPLEX_UNIT_DIP, 213);
		itemHeight = itemWidth;
		Util.logError(logTag, "mWidth:" + itemWidth + " mHeight:" + itemHeight);

		resources = this.activity.getResources();

		defaultBitmap = Util.getDefaultHeadBitmap(this.activity);

		wishCache = YuetaDatabaseHelper.getInstance(this.activity);

        playerManager = PlayerController.getInstance(this.activity);
	}

	/** 发送新的愿望*/
	void reSendWish(WishSummary item) {

		// The outer params carry the action names, the files to upload, the request map under p
		// and the serial number under n.
		MsgValues params = new MsgValues();

		params.putString("a", "create_wish");
		params.putString("c", "wish");
		// The wish image at item.imageUrl is uploaded for every type, and its remote url becomes
		// image_url.
		UploadFile header = OssUploader.newRequest(YuetaApp.getInstance()
			    .getLoginUid(), item.imageUrl, FileCategory.Wish);
		params.addFile(header);
		MsgValues request = new MsgValues();
		request.putInteger("sponsor_user_id", Integer.valueOf(YuetaApp.getInstance().getLoginUid()));
        request.putInteger("type", Integer.valueOf(item.type));
        // Type 1 sends the text itself; any other type uploads item.extra as a second file and
        // sends that file's url as content.
        if(item.type == 1){
            request.putString("content", item.content);
        }
		else{
		    UploadFile body = OssUploader
		        .newRequest(YuetaApp.getInstance().getLoginUid(),
		            item.extra, FileCategory.Wish);
		    params.addFile(body);
		    request.putString("content", body.getUrl());
		}
		request.putString("image_url", header.getUrl());
		request.putInteger("record_time",
									Integer.valueOf(item.recordTime));
		params.putMap("p", request);
		params.putLong("n", item.serialNumber);

		MessageQueueService.registerMessageHandler(this.activity, true, params,
		    "com.taldatec.yueta.sendwish.action.todata");
		MessageQueueService.sendMessage(this.activity, params);
		// TimeoutTask gets the same serial number that was sent under n and uses it to look the
		// wish up in the database.
		new TimeoutTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.serialNumber);
	}


	/**
	 * 重发语音愿望
	 * @param heartItem
	 */
	void showResendDialog(final WishSummary heartItem , final int pos) {
		// The dialog is built on YueTaTabHome.currentActivity rather than this adapter's activity.
		// Both button listeners get dlg and the wish, and the resend listener also gets pos.
		final Dialog dlg = new Dialog(YueTaTabHome.currentActivity,R.style.CustomDialogStyle);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) activity.getApplication()
				  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mViewMore = inflater.inflate(R.layout.dialog_resend, null);
			 mViewMore.findViewById(R.id.resend).setOnClickListener(new ResendDialogClickListener(this, dlg, heartItem, pos));
		mViewMore.findViewById(R.id.delete).setOnClickListener(new ConfirmDialogClickListener(this, dlg,heartItem));
		dlg.setContentView(mViewMore);
		dlg.show();
	}

    /**
	 * 删除自己的愿望
	 */
	public void removeMyItem() {
	    // Removes only the first wish whose uid is the login uid, and does not notify. setItems
	    // calls it when a pending wish is kept, and the break keeps the loop from reading past the
	    // shortened list.
	    if(items != null) {
			int count = items.size();
			int myUid = YuetaApp.getInstance().getLoginUid();
			for(int i=0;i<count;i++) {
				WishSummary s = (WishSummary) items.get(i);
			    if(s.uid == myUid){
			        items.remove(i);
			        break;
			    }
			}
		}
	}

	/**
	 * A matching pendingItem is cleared without searching items. For example, with pending wish 7
	 * and a wish 7 also in items, only the pending one goes.
	 */
	public void removeItem(int wishId) {
		if (pendingItem != null && pendingItem.wishId == wishId) {
			pendingItem = null;
			this.notifyDataSetChanged();
		} else if (items != null) {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				WishSummary s = (WishSummary) items.get(i);
				if (s.wishId == wishId) {
					items.remove(i);
					this.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * 设置item图片，图片为空时头像显示默认图
	 */
	public void setItemImage(View v , Bitmap bmp) {
		// With a null bitmap, an ImageView is cleared while an IconWidget shows defaultBitmap
		// unconverted; loadImage passes null to show that placeholder.
		if(v instanceof ImageView) {
			((ImageView) v).setImageBitmap(bmp);
		} else if(v instanceof IconWidget) {
			if (bmp == null)
				((IconWidget) v).setImageBitmapWithOutConvert(defaultBitmap);
			else
				((IconWidget) v).setImageBitmap(bmp);
		}
	}

	/**
	 * 设置发送失败提示是否显示
	 * @param holder
	 * @param isVisible
	 */
	public void setSendFailVisible(NearByViewHolder holder, boolean isVisible) {
		// The fail tag replaces the comment-info layout, and the player stops taking clicks until
		// the tag is hidden again.
		if (isVisible) {
			holder.tagText.setVisibility(View.VISIBLE);
			holder. root.setVisibility(View.GONE);
			holder.player.setClickable(false);
		} else {
			holder.tagText.setVisibility(View.GONE);
			holder.root.setVisibility(View.VISIBLE);
			holder.player.setClickable(true);
		}
	}

	/**
	 * 异步加载图片
	 */
	public void loadImage(ImageRequest request, View view) {
		// A task starts only when cancelPotentialWork returns true. The view's tag then records
		// the task and url, and the placeholder is set before the task runs with imageListener in
		// its ConversationEntry.
		if (ImageHelper.cancelPotentialWork(request, view)) {
			BitmapLoadTask task = new BitmapLoadTask(view);
			view.setTag(new TaskTag(task, request.url));

			setItemImage(view, null);
			task.execute(new ConversationEntry(request, imageListener));
		}
	}

	/**
	 * Null data keeps the current list. A stored pending wish is kept when the filter is "all" (3)
	 * or its sex matches the filter. Nothing is notified here.
	 */
	public void setItems(List data) {
		// pendingItem is re-read from the database on each non-null call, which undoes
		// clearPending. Example: with filter 1, a pending wish of sex 2 is dropped, while one of
		// sex 1 is kept and removeMyItem runs.
		if(data != null) {
			this.items = data;
			pendingItem = wishCache.getLatestWishSend();
			if(pendingItem != null) {
				if(YuetaApp.getInstance().getSexFilter() != 3 && pendingItem.sex !=  YuetaApp.getInstance().getSexFilter()){
					pendingItem = null;
				}
				else{
				    removeMyItem();
				}
			}
		}
	}

	/**
	 *清除预发送状态
	 */
	public void clearPending() {
		pendingItem = null;
	}

	/**
	 * 添加数据
	 * @param data
	 */
	public void appendItems(List data) {
		// With no list yet, data itself becomes items; otherwise each element is cast to
		// WishSummary and appended. pendingItem is not touched and nothing is notified.
		if(data != null) {
			if(items == null)
			    items = data;
			else {
				int count = data.size();
				for(int i=0;i<count;i++) {
					WishSummary item = (WishSummary)data.get(i);
					items.add(item);
				}
			}
		}
	}

	/**
	 * Increments commentNum, which getView shows in holder.distance. pendingItem is checked first,
	 * and only the first match in items changes, followed by a notify.
	 */
	public void incrementPlayCount(int id) {
		if(pendingItem != null && pendingItem.wishId == id) {
			pendingItem.commentNum++;
			notifyDataSetChanged();
		} else if(items != null) {
			int count = items.size();
			for(int i=0;i<count;i++) {
				WishSummary s = (WishSummary) items.get(i);
			    if(s.wishId == id){
			        s.commentNum++;
			        notifyDataSetChanged();
			        break;
			    }
			}
		}
	}

	/**
	 * Same search as incrementPlayCount, applied to responseNum, which getView shows in
	 * holder.time.
	 */
	public void incrementReplyCount(int id) {
		if(pendingItem != null && pendingItem.wishId == id) {
			pendingItem.responseNum++;
			notifyDataSetChanged();
		} else if(items != null) {
			int count = items.size();
			for(int i=0;i<count;i++) {
				WishSummary s = (WishSummary) items.get(i);
			    if(s.wishId == id){
			        s.responseNum++;
			        notifyDataSetChanged();
			        break;
			    }
			}
		}
	}

	/**
	 * 获取数据总数
	 */
	@Override
	public int getCount() {
		// The pending wish adds one row: a pending wish plus 5 items gives 6, and a pending wish
		// with items null gives 1.
		int count =0;
		if(pendingItem != null) { count =1; }

		return items == null ? count : count + items.size();
	}

	/**
	 * 获取数据
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 *获取数据id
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
		final WishSummary item;
        // Row 0 is the pending wish when there is one, and the other rows then shift by one, so
        // with a pending wish position 3 reads items.get(2).
        if(position == 0 && pendingItem != null){
        	item = pendingItem;
        }
        else if(items != null){
            if(pendingItem != null){
                if(position == 0){
                	Util.logError(logTag, "ERR pos must not equal 0!!!");
                }
                item = (WishSummary) items.get(position-1);
            }
            else{
                item = (WishSummary) items.get(position);
            }
        } else {
        	// With no item, the view is returned without binding.
        	item = null;
        }
		// Lookups run only for a new view; contentLayout gets the holder as its tag and
		// playClickListener as its click listener.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wish_nearby_listitem, null);
			NearByViewHolder holder = new NearByViewHolder();
			holder.player  = (YueTaPlayer) convertView
					.findViewById(R.id.yueTaPlayer1);
			holder.player.setActivity(activity);
			holder.name = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.ImageViewWishPic);
			holder.icon = (IconWidget) convertView.findViewById(R.id.iconWidget1);
			holder.age = (TextView) convertView
					.findViewById(R.id.TextViewDistance);
			holder.time = (TextView) convertView
					.findViewById(R.id.textViewValue1);
			holder.distance = (TextView) convertView
					.findViewById(R.id.TextViewValue2);
			holder.content = (TextView) convertView
					.findViewById(R.id.TextViewContent);
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.layoutleft);
		    holder.contentLayout.setOnClickListener(playClickListener);
		    holder.footerLayout = (LinearLayout) convertView
					.findViewById(R.id.layoutSpace);
			holder.tagText =  (TextView) convertView.findViewById(R.id.layoutSendFail);
			holder.root = (RelativeLayout) convertView.findViewById(R.id.layoutCommentInfo);
			holder.contentLayout.setTag(holder);
			convertView.setTag(holder);
		}
		final NearByViewHolder holder = (NearByViewHolder) convertView.getTag();
		// index is refreshed on every bind because recycled views move between rows.
		holder.index = position;
		convertView.setTag(holder);
		convertView.setOnClickListener(itemClickListener);
		if (item != null) {
			holder.footerLayout.setVisibility(View.GONE);
			// Only row 0 can show the send-failed tag, and only when its sendStatus is 1. Every
			// other row resets it, which recycled views need.
			if (position == 0) {
				if (item.sendStatus == 1) {
					setSendFailVisible(holder, true);
				} else {
					setSendFailVisible(holder, false);
				}
			} else {
				setSendFailVisible(holder, false);
			}

			holder.name.setText(item.nick);
			// A ready distanceText takes precedence over formatting item.distance.
			if(item.distanceText == null)
				holder.age.setText(DistanceFormatter
					.format(item.distance));
            else
                holder.age.setText(item.distanceText);
			holder.time.setText(item.responseNum + "");
			holder.distance.setText(item.commentNum + "");
			holder.wish = item;
			holder.icon.setSex(item.sex);
			Util.logError(logTag, "BitmapCache.getBitmapFromMemoryCache");
			ImageRequest request = new ImageRequest(64, 64,
					item.avatarUrl, true);
			// A memory-cache hit is shown at once after cancelPotentialWork on the icon; a miss
			// goes through loadImage.
			Bitmap bp = BitmapCache.getBitmap(item.avatarUrl);
			if (bp == null) {
				Util.logError(logTag, "ViewDownloadTask get Bitmap");
				loadImage(request, holder.icon);
			} else {
				ImageHelper.cancelPotentialWork(request, holder.icon);
				holder.icon.setImageBitmap(bp);
			}

			ImageRequest imageRequest = new ImageRequest(itemWidth, itemHeight,
			    item.imageUrl, false);

			// A path under HomeAdapter.sdCardPath is decoded synchronously here at full size; if
			// decoding returns null, the view keeps its previous bitmap.
			if (item.imageUrl.startsWith(HomeAdapter.sdCardPath)) {
				ImageHelper.cancelPotentialWork(imageRequest, holder.headImage);
				Bitmap mapOut = BitmapFactory.decodeFile(item.imageUrl);
				if (mapOut != null)
					holder.headImage.setImageBitmap(mapOut);
			} else {
				Bitmap mapOut = BitmapCache.getBitmap(item.imageUrl);
				if (mapOut == null) {
					loadImage(imageRequest, holder.headImage);
				} else {
					Util.logError(logTag,
							"getBitmapFromCacheWishOutSD ok");
					ImageHelper.cancelPotentialWork(imageRequest, holder.headImage);
					holder.headImage.setImageBitmap(mapOut);
				}

			}
			// Type 1 shows text, type 2 shows a player for the audio url in content, and any other
			// type shows neither.
			if (item.type == 1) {
				holder.content.setVisibility(View.VISIBLE);
				holder.player.setVisibility(View.GONE);
				holder.content.setText(item.content);
			} else if (item.type == 2) {
				holder.content.setVisibility(View.GONE);
				holder.player.setVisibility(View.VISIBLE);
				holder.player.setUrl(item.content);
				holder.player.setWishId(item.wishId);
				holder.player.setTime(item.recordTime);
				holder.player.setOnYueTaPlayerListener(playerListener);

				// State is restored only when this url already has a player and the controller
				// reports the same url and wish id. Otherwise, a recycled view that was the bound
				// player is unbound first, so download and playback callbacks ignore it, and then
				// it is reset to status 0.
				if (playerMap.containsKey(item.content) && playerManager.isSamePlayer(item.content, item.wishId)) {
					playerManager.restorePlayer(holder.player);
				} else {
				    if(playerManager.player == holder.player)
				    {
				        playerManager.player = null;
				    }

					Util.logError(logTag, "holder.yuetaplayer.setStatus(YueTaPlayer.STANDBY_STATUS, false);");
					holder.player.setStatus(0, false);
				}
				playerMap.put(item.content, holder.player);
			} else {
				holder.player.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
			}
		}

		return convertView;

	}

	
}
