/*
 * Shows one wish in detail and lets the viewer act on it. The wish can be text or voice, and the
 * screen also shows its image, the poster's avatar, up to five responder avatars and a paged
 * comment list. The viewer can comment, delete or report, start a chat with the poster, share, or
 * open the image full screen. readIntentExtras supplies wishDetail and the mode, refreshViews
 * draws from wishDetail, and each request* method sends a MsgValues through MessageQueueService
 * under a broadcast action that the receiver registered in onCreate listens for. Each detail or
 * comment request also starts a DelayedTask timeout, and onPause cancels those tasks. commentState
 * and hasMoreComments control whether another comment page may be requested.
 */
package com.taldatec.yueta.wishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadListener;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.NetworkType;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.chat.ChatActivity;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.dialog.ConfirmCallback;
import com.taldatec.yueta.dialog.DialogHelper;
import com.taldatec.yueta.dialog.ReportCallback;
import com.taldatec.yueta.dialog.ToastUtil;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.CommentInfo;
import com.taldatec.yueta.model.CommentMessage;
import com.taldatec.yueta.model.ContentType;
import com.taldatec.yueta.model.Direction;
import com.taldatec.yueta.model.Gateway;
import com.taldatec.yueta.model.Gender;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.MessageState;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UserBrief;
import com.taldatec.yueta.model.WishDetail;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.CallModeManager;
import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.DistanceFormatter;
import com.taldatec.yueta.util.NotificationSettings;
import com.taldatec.yueta.util.PlayerController;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.util.WeixinShare;
import com.taldatec.yueta.widget.ChatActionListener;
import com.taldatec.yueta.widget.ChatBtnWidget;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.IconWidgetBig;
import com.taldatec.yueta.widget.ScrollViewTouchControl;
import com.taldatec.yueta.widget.YueTaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WishDetailMyActivity extends BaseActivity implements
		View.OnClickListener {

	/** get wish detail complete **/
	String actionGetDetail = "com.taldatec.yueta.wishing.WishDetailMyActivity.getdetail";

	/** delete wish complete **/
	String actionDelete = "com.taldatec.yueta.wishing.WishDetailMyActivity.delete";

	/**
	 * 删除评论回调
	 */
	String actionCommentDelete = "com.taldatec.yueta.wishing.WishDetailMyActivity.comment_delete";

	/**
	 * 举报
	 */
	String actionReport = "com.taldatec.yueta.wishing.WishDetailMyActivity.report";
	/**
	 * 评论请求
	 */
	String actionGetComment = "com.taldatec.yueta.wishing.WishDetailMyActivity.get_comment";

	/**
	 * Content type codes compared against wishDetail.type and CommentInfo.type: refreshViews
	 * treats TYPE_ONE as text and TYPE_TWO as voice, and any other value hides both.
	 */
	final int TYPE_ONE = 1;
	final int TYPE_TWO = 2;
	final int TYPE_THREE = 3;
	/**
	 * Declared in dp and converted to pixels in onCreate; at density 2.0 the value 45 becomes 90
	 * px of scroll before the send bar appears.
	 */
	int scrollThreshold = 45;
	/**
	 * Extra scroll allowance, converted from dp in onCreate, that is added to the threshold while
	 * the responder avatar row is visible.
	 */
	int responseLayoutHeight = 15;
	/**
	 * When true, updateCommentViewVisibility keeps the send bar visible whatever the scroll
	 * position; onCreate sets it from the screen height and the comment count.
	 */
	boolean alwaysShowSendBar = false;
	final String TAG = "WishDetailMyActivity";
	Context context;

	PlayerController playerManager;

	CallModeManager connectionManager;

	ChatBtnWidget chatButton;
	/**
	 * 图片聚焦
	 */
	ImageView maxImageView;
	View loadingView;
	View popupView;
	RelativeLayout commentsLayout;
	TextView commentDesView;
	TextView commentCountView;

	/** 评论三种状态 **/
	final int STATE_IDLE = 1;
	final int STATE_LOADING = 2;
	final int STATE_LOADED = 3;
	/**
	 * loadMoreComments only proceeds in STATE_IDLE and moves to STATE_LOADING; refreshViews only
	 * toggles the response container while the state is STATE_IDLE.
	 */
	int commentState = STATE_IDLE;
	boolean hasMoreComments = false;

	/**
	 * Page size sent as "limit" with each get_comment request; the offset is the number of
	 * comments already held.
	 */
	final int commentPageSize = 20;
	String countSuffix;

	/** 关注 、 举报 、 删除 弹出菜单 **/
	private PopupWindow morePopup;
	private View moreView;

	TextView distanceView;
	TextView timeView;
	View loadMoreView;
	RelativeLayout loadingLayout;
	TextView nameView;
	TextView responseCountView;
	TextView contentView;
	LinearLayout commentListLayout;
	/** 关注 、 举报 、 删除 按钮 **/
	LinearLayout	followLayout,reportLayout,delWishLayout;
	ImageView wishImage;

	RelativeLayout wishDetailLayout;
	RelativeLayout topLayout, responseLayout;
	LinearLayout bottomLayout, expandLayout, responseContainer;
	ScrollViewTouchControl scrollView;
	ImageView moreImage;

	YueTaPlayer voicePlayer;

	IconWidgetBig avatarBig;

	/**
	 * 大图弹出窗口
	 */
	private PopupWindow maxImagePopup;

	WishDetail wishDetail;

	LayoutInflater inflater;

	Activity activity;

	/**
	 * Copied from the intent's WishDetail in readIntentExtras; stays 0 when no detail was passed,
	 * and then the cache lookup in onCreate is skipped.
	 */
	int wishId = 0;
	/**
	 * True when viewing someone else's wish. readIntentExtras defaults it to true and forces it to
	 * false when the wish belongs to the logged-in user; it decides which menu entries and widgets
	 * are shown.
	 */
	boolean isTaMode = false;

	WeixinShare shareHelper;

	/**
	 * 发表评论的输入框
	 */
	private CommentController commentController;

	/**
	 * Five fixed responder avatar slots, filled from avatarIds in onCreate; loadResponsePeople
	 * never shows more responders than this length.
	 */
	IconWidget[] avatarWidgets = new IconWidget[5];

	int[] avatarIds = { R.id.iconWidget01, R.id.iconWidget02,
			R.id.iconWidget03, R.id.iconWidget04, R.id.iconWidget05 };

	Bitmap wishBitmap, defaultAvatar;

	YuetaDatabaseHelper wishStore;

	ImageView moreButton;

	Thread refreshThread;
	Thread commentThread;
	Thread detailThread;

	byte[] imageBytes;
	String pendingText;

	/**
	 * Maps a voice URL (the content field) to the player view most recently bound to it, so a
	 * rebuilt comment row can recognise audio that was already playing.
	 */
	HashMap playerMap = new HashMap<String, YueTaPlayer>();

	/**
	 * Launches the detail screen for a result. It passes the mode flag, the poster's uid and the
	 * whole serializable WishDetail; a null context or detail is logged and nothing is started.
	 */
	public static void start(Activity context, boolean bWishModeTa,
			WishDetail detail, int requestCode) {
		if (context == null || detail == null) {
			Util.logError("gotoWishDetailActivity", "context:" + context
					+ " detail:" + detail);
			return;
		}
		Intent intent = new Intent(context, WishDetailMyActivity.class);
		intent.putExtra(Util.WISH_MODE_EXTRA, bWishModeTa);
		intent.putExtra("com.taldatec.yueta.key.to_uid", detail.uid);
		intent.putExtra(Util.WISH_ID_EXTRA, detail);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same as the overload above but started without a request code, so no result is delivered
	 * back to the caller.
	 */
	public static void start(Context context, boolean bWishModeTa,
			WishDetail detail) {

		if (context == null || detail == null) {
			Util.logError("gotoWishDetailActivity", "context:" + context
					+ " detail:" + detail);
			return;
		}
		Intent intent = new Intent(context, WishDetailMyActivity.class);
		intent.putExtra(Util.WISH_MODE_EXTRA, bWishModeTa);
		intent.putExtra("com.taldatec.yueta.key.to_uid", detail.uid);
		intent.putExtra(Util.WISH_ID_EXTRA, detail);
		context.startActivity(intent);
	}

	/**
	 * 取消task
	 * 
	 * @param task
	 */
	void cancelTask(AsyncTask task) {
		// DelayedTask values are passed here, so they are AsyncTasks; cancel(true) also lets a
		// running task's thread be interrupted, and tasks that are null or already cancelled are
		// skipped.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	private void showMorePopup() {
		// The popup is built once, on first use, and reused after that. It is 147 dp square, so at
		// density 2.0 it is Math.round(294.0) = 294 px each way.
		if (null == this.morePopup) {
			this.moreView = this.getLayoutInflater().inflate(
					R.layout.wish_detail_more_list, null);
			DisplayMetrics metrice = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrice);

			this.morePopup = new PopupWindow(moreView,
					Math.round(147.0f * metrice.density),
					Math.round(147.0f * metrice.density));
			followLayout = (LinearLayout) this.moreView
					.findViewById(R.id.follow);
			reportLayout = (LinearLayout) this.moreView
					.findViewById(R.id.report);
			delWishLayout = (LinearLayout) this.moreView
					.findViewById(R.id.del_wish_detail);
			// Entries are chosen once, when the popup is built: another user's wish hides delete,
			// and one's own wish hides follow, report and their divider line.
			if (this.isTaMode) {
				this.delWishLayout.setVisibility(View.GONE);
			} else {
				this.followLayout.setVisibility(View.GONE);
				this.reportLayout.setVisibility(View.GONE);
				this.moreView.findViewById(R.id.show_line).setVisibility(
						View.GONE);
			}
		}
		// Anchored below the more button that onClick toggles through R.id.btnDelete.
		this.morePopup.showAsDropDown(moreButton);
	}

	private void dismissMorePopup() {
		if (null != this.morePopup)
			this.morePopup.dismiss();
	}

	final void clearHook() {
	}

	/**
	 * Builds a fresh comment row on every call, with no view reuse. The row's position is stored
	 * both in the holder and as the left area's tag so commentUserClickListener can find the
	 * comment. A null data still returns an inflated but unfilled row.
	 */
	public View getListItemView(int position, CommentInfo data, int viewType) {
		View view = null;

		view = inflater.inflate(R.layout.wish_detail_comments_listitem, null);

		CommentViewHolder holder = new CommentViewHolder(this);
		holder.position = position;
		holder.player = (YueTaPlayer) view.findViewById(R.id.yueTaPlayer1);
		holder.player.setActivity(this);
		holder.layoutAll = (RelativeLayout) view.findViewById(R.id.layoutAll);
		holder.layoutAll.setOnLongClickListener(commentLongClickListener);

		holder.layoutLeft = (RelativeLayout) view.findViewById(R.id.layoutLeft);
		holder.layoutLeft.setTag(position);
		holder.layoutLeft.setOnClickListener(commentUserClickListener);

		holder.distanceText = (TextView) view.findViewById(R.id.textViewDistance);
		holder.nameText = (TextView) view.findViewById(R.id.textViewName);
		holder.timeText = (TextView) view.findViewById(R.id.TextViewTime);
		holder.contentText = (TextView) view.findViewById(R.id.textViewContent);
		holder.icon = (IconWidget) view.findViewById(R.id.iconWidget1);

		view.setTag(holder);

		if (data != null) {
			holder.icon.setSex(data.sex);
			// On a cache hit the avatar is set directly. Otherwise the default avatar is shown
			// first, and a download is enqueued that is bound to this view so bitmapHandler can
			// replace it when it arrives.
			Bitmap headImg = BitmapCache.getBitmap(data.headImg);
			if (headImg != null) {
				holder.icon.setImageBitmap(headImg);
			} else {
				holder.icon.setImageBitmapWithOutConvert(defaultAvatar);
				bitmapHandler.bindView(data.headImg, holder.icon);
				ImageRequest request = new ImageRequest(64, 64, data.headImg, true);
				ViewDownloadTask imgTask = new ViewDownloadTask(data.headImg,
						request, bitmapHandler);
				DownloadManager.getInstance().enqueue(context, imgTask);
			}

			holder.nameText.setText(data.nick);

			Util.logError(TAG, "getListItemView pos:" + position
					+ " data.type :" + data.type);
			if (data.type == TYPE_ONE) {

				// Text comments pass through the comment controller's emotion parser; if it
				// returns null the raw content is shown unchanged.
				CharSequence emotionText = commentController
						.parseEmotions(data.content);

				holder.contentText
						.setText((emotionText == null) ? data.content : emotionText);
				holder.contentText.setVisibility(View.VISIBLE);
				holder.player.setVisibility(View.GONE);

			} else {
				holder.contentText.setVisibility(View.GONE);
				holder.player.setVisibility(View.VISIBLE);
				holder.player.setUrl(data.content);
				holder.player.setWishId(data.wishId);
				holder.player.setTime(data.recordTime);
				holder.player.setOnYueTaPlayerListener(chatActionListener);
				// If this URL was seen before and the shared controller is still on the same URL
				// and wish, its playback state moves onto the new view. Otherwise any link from
				// the controller to this view is dropped and the player is reset to status 0.
				if (playerMap.containsKey(data.content)
						&& playerManager.isSamePlayer(data.content, data.wishId)) {
					playerManager.restorePlayer(holder.player);
				} else {
					if (playerManager.player == holder.player) {
						playerManager.player = null;
					}
					Util.logError(TAG,"holder.yuetaplayer.setStatus(YueTaPlayer.STANDBY_STATUS, false);");
					holder.player.setStatus(0, false);
				}
				// Recorded after the check above, so the first build of a given URL always takes
				// the reset branch.
				playerMap.put(data.content, holder.player);
			}
			holder.distanceText.setText(DistanceFormatter.format(data.distance));
			holder.timeText.setText(TimeFormat.formatRelative(data.time));
		}

		return view;
	}

	private BitmapImageHandler bitmapHandler = new ImageViewLoadListener(this);

	ChatActionListener chatActionListener = new PlayerControlListener(this);

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();

		// Dispatches by view id: wish image to the enlarged view, poster avatar to the profile,
		// the more button toggling the popup, back, and the responder arrow opening the responder
		// list.
		switch (viewId) {
		case R.id.imageView1:

			onMaxImage(v, wishImage.getDrawable());
			break;

		case R.id.iconWidget1:

			// The profile opens in self mode when the poster is the logged-in user.
			final boolean isSelf = (wishDetail.uid == YuetaApp.getInstance().getLoginUid());
			HomeActivity.openProfile(context, isSelf, wishDetail.uid);

			break;
		case R.id.btnDelete:// 打开更多按钮
			if (this.morePopup != null && this.morePopup.isShowing()) {
				this.dismissMorePopup();
			} else {
				this.showMorePopup();
			}

			break;
		case R.id.imageViewBack:
			finish();
			break;
		case R.id.imageViewMore:

			// Before the responder list opens, a broadcast carrying the wish id announces that
			// this wish's responses changed.
			Intent actionIntent = new Intent(
					"com.taldatec.yueta.wishdetail.response_changed");
			actionIntent.putExtra("com.taldatec.yueta.wishdetail.wishid",
					wishDetail.wishId);
			activity.sendBroadcast(actionIntent);

			Intent intent = new Intent(this, WishResponsePeopleActivity.class);
			// Packs the wish id and the responder list into one extra for the responder screen.
			CommentListHolder holder = new CommentListHolder(wishDetail.wishId,
					wishDetail.responses);

			intent.putExtra(
					WishResponsePeopleActivity.INTENT_RESPONSE_LIST, holder);

			startActivity(intent);
			break;
		}
	}

	/**
	 * Timeout tasks for the current detail and comment requests; onPause cancels both.
	 */
	DelayedTask wishDetailTask = null;
	DelayedTask commentTask = null;
	long lastRequestTime = 0;
	long lastSequence;

	/**
	 * Setup order matters here. readIntentExtras must run before anything reads wishDetail, the
	 * inflater must exist before comment rows are built, and the receiver must be registered
	 * before requestWishDetail sends, so that the reply broadcast is caught. wishDetail must be
	 * non-null past this point; start() refuses to launch without one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_detail_my_activity);
		shareHelper = new WeixinShare(WishDetailMyActivity.this);

		countSuffix = getResources().getString(R.string.count);
		connectionManager = CallModeManager.getInstance(this);
		context = this;
		playerManager = PlayerController.getInstance(this);
		activity = this;
		loadingLayout = (RelativeLayout) findViewById(R.id.layoutLoading);

		defaultAvatar = Util.getDefaultHeadBitmap(context);

		// Both dp values become pixels here, once; later code compares them with getScrollY, which
		// is in pixels.
		scrollThreshold = (int) Utils.convertDimension(this, TypedValue.COMPLEX_UNIT_DIP, scrollThreshold);
		responseLayoutHeight = (int) Utils.convertDimension(this, TypedValue.COMPLEX_UNIT_DIP,
				responseLayoutHeight);
		wishStore = YuetaDatabaseHelper.getInstance(this);

		responseContainer = (LinearLayout) findViewById(R.id.layoutresponse);

		distanceView = (TextView) findViewById(R.id.textViewDistance);
		timeView = (TextView) findViewById(R.id.textViewTimeTEST);
		nameView = (TextView) findViewById(R.id.textViewName);
		responseCountView = (TextView) findViewById(R.id.textViewResponseCount);
		wishImage = (ImageView) findViewById(R.id.imageView1);
		wishImage.setOnClickListener(this);
		contentView = (TextView) findViewById(R.id.TextViewContent);

		commentCountView = (TextView) findViewById(R.id.textViewComPeopleCount);
		responseLayout = (RelativeLayout) findViewById(R.id.layouticons);
		commentDesView = (TextView) findViewById(R.id.textViewComDes);
		scrollView = (ScrollViewTouchControl) findViewById(R.id.scrollViewDetail);

		wishDetailLayout = (RelativeLayout) findViewById(R.id.linearlayoutWishDetail);
		expandLayout = (LinearLayout) findViewById(R.id.linearLayoutExpand);
		topLayout = (RelativeLayout) findViewById(R.id.layoutTop);
		bottomLayout = (LinearLayout) findViewById(R.id.layoutBottom);
		commentsLayout = (RelativeLayout) findViewById(R.id.layoutcomments);

		chatButton = (ChatBtnWidget) findViewById(R.id.ChatBtnWidget1);
		commentListLayout = (LinearLayout) findViewById(R.id.listView1);
		moreImage = (ImageView) findViewById(R.id.imageViewMore);

		// 大图弹出窗口的视图
		popupView = LayoutInflater.from(this).inflate(
				R.layout.yueta_home_popup_view, null);
		maxImageView = (ImageView) popupView.findViewById(R.id.maxImage);
		loadingView = popupView.findViewById(R.id.loadinglayout);

		maxImagePopup = new PopupWindow(popupView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		readIntentExtras();

		if (wishId != 0) {
			// A detail cached in the local store replaces the one from the intent. In both
			// branches the screen starts in the loading state until fresh data is drawn.
			WishDetail cachedDetail = wishStore.getWishDetail(wishId);
			if (cachedDetail != null) {
				wishDetail = cachedDetail;
				setLoadingState(true);
			} else {
				setLoadingState(true);
			}
		}

		if (wishDetail != null) {
			if (wishDetail.responseNum == 0) {
				responseContainer.setVisibility(View.GONE);
			}
		}
		chatButton.enableCommentMode();
		chatButton.showAudioInput();
		// The input panel needs the wish id and the poster uid, so it must be built after
		// wishDetail is final.
		commentController = new DetailInputPanel(this, this, chatButton, wishDetail.wishId, wishDetail.uid);

		commentController.init(savedInstanceState);

		Util.logInfo(TAG, "mLayoutComments.isShown(): "
				+ commentsLayout.isShown());

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Binds the five avatar slots in order; every slot uses the same iconClickListener.
		for(int i= 0;i<5;i++){
			avatarWidgets[i] = (IconWidget)findViewById(avatarIds[i]);
			avatarWidgets[i].setOnClickListener(iconClickListener);
		}

		moreImage.setOnClickListener(this);

		voicePlayer = (YueTaPlayer) findViewById(R.id.yueTaPlayer1);
		voicePlayer.setActivity(this);
		voicePlayer.setOnYueTaPlayerListener(chatActionListener);
		// Registers the wish's own voice player under its content URL, the same key that
		// refreshViews uses for voice wishes.
		playerMap.put(wishDetail.content, voicePlayer);
		avatarBig = (IconWidgetBig) findViewById(R.id.iconWidget1);
		avatarBig.setOnClickListener(this);
		((ImageView) findViewById(R.id.imageViewBack)).setOnClickListener(this);

		// The send bar starts hidden; updateCommentViewVisibility decides later whether to show
		// it.
		chatButton.setVisibility(View.GONE);

		scrollView.setOnTouchListener(new ScrollStopDetector(this));
		
		initDeleteButton();
		
		registerActionReceiver();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Util.logError(TAG,"height:" + displayMetrics.heightPixels + " DPI:" + displayMetrics.densityDpi);
		
		// Worked example of the send-bar rule: 400 dp at density 2.0 is 800 px, and 770 px if the
		// responder row is visible (800 - 30). A 1280 px tall screen exceeds that, so the bar is
		// always shown. A shorter screen shows it always only when the wish has no comments.
		float realheightStandard = Utils.convertDimension(this, TypedValue.COMPLEX_UNIT_DIP,400);
		float realheight = displayMetrics.heightPixels;
		Util.logError(TAG,"realheightStandard:" + realheightStandard + " realheight:" + realheight);
		
		if(responseLayout.getVisibility() == View.VISIBLE){
			realheightStandard -= responseLayoutHeight;
			Util.logError(TAG,"realheightStandard:" + realheightStandard + " realheight:" + realheight);
		}
		
		// The send bar is always shown when the screen height in pixels exceeds the reference, or
		// when the wish has no comments to scroll past.
		if(realheight > realheightStandard){
			this.alwaysShowSendBar = true;
		}
		else if(wishDetail.commentNum == 0){
			this.alwaysShowSendBar = true;
		}

		// With the state set to STATE_LOADED, loadMoreComments returns early until something moves
		// the state back to STATE_IDLE.
		commentState = STATE_LOADED;

		refreshViews();
		
		// Draws the cached or intent data first, then asks the server for fresh detail.
		requestWishDetail();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerActionReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Starts the detail timeout, keyed by the request's "n" value that the caller reads after
	 * sending.
	 */
	public DelayedTask startLoadDetail(Activity context, long updateTime) {
		DelayedTask work = new NetworkTimeoutTask(this, context);
		work.execute(updateTime);
		return work;
	}

	public View.OnClickListener openProfileListener = new OpenUserProfileClickListener(this);

	public View.OnClickListener iconClickListener = new IconWidgetClickListener(this);

	/**
	 * Requests the next page only when more exist, no request is in flight (STATE_IDLE) and a
	 * comment list is present. For example, with 20 comments loaded the offset is 20 and the limit
	 * is 20.
	 */
	void loadMoreComments() {
		Util.logError(TAG,"commentLoadMore bHaveMore:" + hasMoreComments
				+ " mState:" + commentState);

		if (!hasMoreComments || commentState != STATE_IDLE
				|| wishDetail.comments == null) {
			return;
		}
		int offect = wishDetail.comments.size();
		// The "loading more" footer is inflated once and re-added to the end of the list for each
		// page request.
		if (loadMoreView == null) {
			final LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadMoreView = vi.inflate(R.layout.simple_load_more_layout, null);
		}
		commentListLayout.addView(loadMoreView);
		// Setting STATE_LOADING before sending blocks duplicate page requests from repeated scroll
		// events.
		commentState = STATE_LOADING;
		requestComments(offect);
	}

	/**
	 * Timeout for a comment page request; requestComments stores the returned task in commentTask.
	 */
	public DelayedTask startLoadComments(Activity context, long updateTime) {
		DelayedTask work = new CommentLoadTimeoutTask(this);
		work.execute(updateTime);
		return work;
	}

	/**
	 * In the loading state the spinner replaces comments and responders. Leaving it shows
	 * comments, and shows responders only when responseNum is positive.
	 */
	public void setLoadingState(boolean bLoading) {
		if (bLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			commentsLayout.setVisibility(View.GONE);
			responseContainer.setVisibility(View.GONE);
			responseLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			commentsLayout.setVisibility(View.VISIBLE);
			if (wishDetail.responseNum > 0) {
				responseContainer.setVisibility(View.VISIBLE);
				responseLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Does nothing for a null widget or path. A cache miss shows the default avatar and queues a
	 * download bound to the widget, which bitmapHandler fills in later.
	 */
	public void setIconWidget(IconWidget layout, int sex, String fileLocal) {
		if (layout == null || fileLocal == null) {
			return;
		}

		Util.logError("", "setIconWidget sex:" + sex);
		layout.setSex(sex);

		Bitmap head = BitmapCache.getBitmap(fileLocal);

		if (head != null) {
			layout.setImageBitmap(head);
		} else {
			layout.setImageBitmap(defaultAvatar);

			bitmapHandler.bindView(fileLocal, layout);
			ImageRequest request = new ImageRequest(64, 64, fileLocal, true);
			ViewDownloadTask imgTask = new ViewDownloadTask(fileLocal, request,
					bitmapHandler);
			DownloadManager.getInstance().enqueue(context, imgTask);
		}
	}

	/**
	 * Same flow as setIconWidget, for the large poster avatar.
	 */
	public void setIconWidgetBig(IconWidgetBig layout, int sex, String fileLocal) {
		if (layout == null || fileLocal == null) {
			return;
		}

		Util.logError("", "setIconWidget sex:" + sex);
		layout.setSex(sex);

		Bitmap head = BitmapCache.getBitmap(fileLocal);

		if (head != null) {
			layout.setImageBitmap(head);
		} else {
			layout.setImageBitmap(defaultAvatar);

			bitmapHandler.bindView(fileLocal, layout);
			ImageRequest request = new ImageRequest(64, 64, fileLocal, true);
			ViewDownloadTask imgTask = new ViewDownloadTask(fileLocal, request,
					bitmapHandler);
			DownloadManager.getInstance().enqueue(context, imgTask);
		}
	}

	/**
	 * Appends a server page in order to the end of wishDetail.comments, which must already exist;
	 * a null page is ignored.
	 */
	public void appendComments(List comments) {
		if (comments == null) {
			return;
		}
		int size = comments.size();
		for (int i = 0; i < size; i++) {
			wishDetail.comments.add(comments.get(i));
		}
	}

	/**
	 * One receiver handles all six actions: the five request actions held in fields plus the
	 * send-comment action, whose literal must match the one used in sendComment.
	 */
	public void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(actionGetDetail);
		filter.addAction(actionDelete);
		filter.addAction("com.taldatec.yueta.wishing.WishDetailMyActivity.sendcomment");
		filter.addAction(actionReport);
		filter.addAction(actionCommentDelete);
		filter.addAction(actionGetComment);
		receiver = new WishDetailReceiver(this);

		registerReceiver(receiver, filter);
	}

	/**
	 * Builds a report request (a=create_blacklistWish, c=wish, p={wish_id}) with its reply routed
	 * to actionReport. The success toast depends only on whether a network connection exists, and
	 * it appears before any reply.
	 */
	public void requestReport(int type) {
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "create_blacklistWish");
		msgValues.putString("c", "wish");

		MsgValues value = new MsgValues();
		value.putInteger("wish_id", wishDetail.wishId);

		msgValues.putMap("p", value);

		MessageQueueService.registerMessageHandler(this, true, msgValues,
				actionReport);

		MessageQueueService.sendMessage(this, msgValues);

		Util.logError(TAG,"send msg for get wishnearby.");
		if (YuetaApp.getInstance()
				.getNetworkType() != NetworkType.NotConnected) {
			ToastUtil.showToastResId(context, R.string.report_ok);
		} else {
			ToastUtil.showToastResId(this,
					R.string.network_fail_message);
		}
	}

	/**
	 * Requests one page of comments starting at the given offset and starts a timeout tied to that
	 * request's "n" value.
	 */
	void requestComments(int offect) {
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "get_comment");
		msgValues.putString("c", "wish");

		MsgValues value = new MsgValues();
		value.putInteger("wish_id", wishDetail.wishId);
		value.putInteger("offset", offect);
		value.putInteger("limit", commentPageSize);
		msgValues.putMap("p", value);

		MessageQueueService.registerMessageHandler(this, true, msgValues,
				actionGetComment);

		MessageQueueService.sendMessage(this, msgValues);

		commentTask = startLoadComments(activity,
				msgValues.getLong("n", 0L));
		Util.logError(TAG,"send msg for getComment.");
	}

	/**
	 * Sends nothing when the wish id is 0. The request carries the poster's uid and the viewer's
	 * uid along with the wish id, and its reply is routed to actionGetDetail.
	 */
	public void requestWishDetail() {
		if (wishDetail.wishId != 0) {

			MsgValues msgValues = new MsgValues();
			msgValues.putString("a", "get_wishdetail");
			msgValues.putString("c", "wish");

			MsgValues value = new MsgValues();
			value.putInteger("wish_id", wishDetail.wishId);
			value.putInteger("create_uid", wishDetail.uid);
			value.putInteger("observer_uid", YuetaApp.getInstance().getLoginUid());
			msgValues.putMap("p", value);

			MessageQueueService.registerMessageHandler(this, true, msgValues,
					actionGetDetail);
			MessageQueueService.sendMessage(this, msgValues);

			Util.logError(TAG,"send msg for get getWishDetail.");
			wishDetailTask = startLoadDetail(activity,
					msgValues.getLong("n", 0L));
		}
	}

	/**
	 * 评论
	 */
	public void sendComment(CommentMessage msgCommment) {

		MessageQueueService.registerMessageHandler(activity, false,
				msgCommment, "com.taldatec.yueta.wishing.WishDetailMyActivity.sendcomment");

		MessageQueueService.sendMessage(activity, msgCommment);

		addLocalComment(msgCommment);
	}

	public DownloadListener downloadListener = new AudioDownloadCallback(this);

	/**
	 * Shows up to five responder avatars in list order. For example, 8 responses fill all 5 slots
	 * and 3 fill slots 0 to 2. Null entries are skipped and their slots left as they were, and the
	 * arrow to the full list appears once there is at least one responder.
	 */
	public void loadResponsePeople() {

		if (wishDetail.responses == null || wishDetail.responses.size() == 0) {
			Util.logError(TAG,"mResponseList == null hide mLayoutResponsePeoples");
			responseLayout.setVisibility(View.GONE);
		} else {

			int iconCounts = avatarWidgets.length;
			int dataCounts = wishDetail.responses.size();
			Util.logError(TAG,"loadResponse size:" + dataCounts + " iconCounts:" + iconCounts);
			int i = 0;
			if (dataCounts >= iconCounts) {
				dataCounts = iconCounts;
			}
			for (; i < dataCounts; i++) {

				UserBrief brief = (UserBrief) wishDetail.responses.get(i);
				if(brief != null){
					setIconWidget(avatarWidgets[i], brief.sex, brief.headImg);
					
					avatarWidgets[i].setVisibility(View.VISIBLE);
				}
			}

			if (dataCounts > 0) {
				moreImage.setVisibility(View.VISIBLE);
			}

			Util.logError(TAG,"i:" + i + " dataCounts:" + dataCounts);
		}
	}

	/**
	 * Updates the count header on the calling thread, then rebuilds the comment rows through
	 * CommentRefreshRunnable on a new thread.
	 */
	public void loadComments() {
		updateCommentCount();

		commentThread = new Thread(new CommentRefreshRunnable(this));

		commentThread.start();
	}

	/**
	 * Example: commentNum 3 shows "3" followed by the count suffix string and the list; 0 shows
	 * the empty-comment text and hides the list.
	 */
	public void updateCommentCount() {
		if (wishDetail.commentNum == 0) {
			commentDesView.setText(R.string.comment_empty);
			commentCountView.setText("");
			commentListLayout.setVisibility(View.GONE);
		} else {
			commentDesView.setText(R.string.comment);
			commentCountView.setText(wishDetail.commentNum + countSuffix);
			commentListLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Renders wishDetail in a fixed order: header texts, content by type, poster avatar, wish
	 * image, responders, comments, and finally the send bar, which needs the responder row's final
	 * visibility.
	 */
	public void refreshViews() {
		if (wishDetail != null) {
			distanceView.setText(DistanceFormatter.format(wishDetail.distance));
			String time = TimeFormat.formatTime(wishDetail.time);
			timeView.setText(time);
			// A null nick or the literal text "null" is stored back as an empty string.
			if (wishDetail.nick == null || wishDetail.nick.equals("null")) {
				wishDetail.nick = "";
			}
			nameView.setText("" + wishDetail.nick);
			responseCountView.setText("" + wishDetail.responseNum);

			if (commentState == STATE_IDLE) {
				if (wishDetail.responseNum == 0) {
					responseContainer.setVisibility(View.GONE);
				} else {
					responseContainer.setVisibility(View.VISIBLE);
				}
			}
			if (wishDetail.type == TYPE_ONE) {
				voicePlayer.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(wishDetail.content);
			} else if (wishDetail.type == TYPE_TWO) {
				voicePlayer.setVisibility(View.VISIBLE);
				voicePlayer.setTime(wishDetail.recordTime);
				voicePlayer.setUrl(wishDetail.content);
				playerMap.put(wishDetail.content, voicePlayer);
				contentView.setVisibility(View.GONE);
			} else {
				voicePlayer.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
			}

			setIconWidgetBig(avatarBig, wishDetail.sex, wishDetail.headImg);

			wishBitmap = BitmapCache.getBitmap(wishDetail.imageUrl);

			if (wishBitmap != null) {
				wishImage.setImageBitmap(wishBitmap);
			} else {
				// The wish image download uses no ImageRequest, unlike the avatar downloads.
				bitmapHandler.bindView(wishDetail.imageUrl, wishImage);
				ViewDownloadTask imgTask = new ViewDownloadTask(
						wishDetail.imageUrl, null, bitmapHandler);
				DownloadManager.getInstance().enqueue(context, imgTask);
			}

			loadResponsePeople();

			loadComments();

			updateCommentViewVisibility();
		}
	}

	/**
	 * Builds an optimistic CommentInfo from the message and the logged-in profile, with distance 0
	 * and commentId 0. It is inserted at index 0 so the newest comment shows first, and the row
	 * insert is posted to the UI thread so this may be called from any thread.
	 */
	public void addLocalComment(CommentMessage message) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		CommentInfo commentInfo = new CommentInfo();
		commentInfo.userId = YuetaApp.getInstance()
				.getLoginUid();
		commentInfo.content = message.getColumn(2);
		String avatarFile = UserInfoKeeper.getLoginInfo(activity).getString(
				"head_img", "");
		commentInfo.headImg = avatarFile;
		commentInfo.recordTime = message.getRecordTime();
		commentInfo.type = message.getType();
		commentInfo.distance = 0;
		commentInfo.commentId = 0;
		commentInfo.time = message.getCreateTime();
		MsgValues profile = UserInfoKeeper.getLoginInfo(context);
		if (profile != null) {
			commentInfo.nick = profile.getString("nick", "");
			commentInfo.sex = profile.getInt("sex", 0);
		}
		commentInfo.status = 0;

		// The list is created on demand, so a wish that had no comments can still take the first
		// local one.
		if (wishDetail.comments == null) {
			wishDetail.comments = new ArrayList<CommentInfo>();
		}
		wishDetail.comments.add(0, commentInfo);

		Util.logError(TAG,"data.type :" + commentInfo.type);

		activity.runOnUiThread(new InsertCommentRunnable(this, lp));
	}

	/**
	 * Asks the server to delete one comment of this wish, with the reply routed to
	 * actionCommentDelete; the local list is changed separately by removeComment.
	 */
	public void requestDeleteComment(int commentId) {
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "del_comment");
		msgValues.putString("c", "wish");

		MsgValues value = new MsgValues();
		value.putInteger("comment_id", commentId);
		value.putInteger("wish_id", wishDetail.wishId);
		msgValues.putMap("p", value);

		MessageQueueService.registerMessageHandler(this, true, msgValues,
				actionCommentDelete);

		MessageQueueService.sendMessage(this, msgValues);

		Util.logError(TAG,"send msg for get wishnearby.");

	}

	/**
	 * 删除评论
	 * 
	 * @param info
	 * @return
	 */
	public boolean deleteComment(CommentInfo info) {
		if (info == null) {
			return false;
		}
		return removeComment(info.commentId);

	}

	/**
	 * 删除评论
	 * 
	 * @param commentId
	 * @return
	 */
	public boolean removeComment(int commentId) {
		if (wishDetail.comments != null) {
			int numlists = wishDetail.comments.size();
			for (int p = 0; p < numlists; p++) {
				CommentInfo info = (CommentInfo) wishDetail.comments.get(p);
				if (info != null && info.commentId == commentId) {

					wishDetail.comments.remove(p);
					if (wishDetail.commentNum > 0) {
						wishDetail.commentNum -= 1;
					}
					loadComments();
					return true;
				}
			}
		}
		return false;
	}

	public void showReportDialog() {
		DialogHelper.showReportDialog(activity, null, reportCallback,
				R.drawable.icon_delelte_1, R.string.report_item1,
				R.drawable.icon_delelte_1, R.string.report_item2,
				R.drawable.icon_delelte_1, R.string.report_item3);
	}

	ConfirmCallback deleteCommentCallback = new DeleteCommentCallback(this);

	View.OnLongClickListener commentLongClickListener = new CommentLongClickListener(this);
	View.OnClickListener commentUserClickListener = new CommentUserClickListener(this);

	/**
	 * 仅评论和举报时用
	 */
	ReportCallback reportCallback = new ChoiceDialogCallback(this);

	/**
	 * 删除微心愿
	 */
	ConfirmCallback confirmSubmitCallback = new ConfirmSubmitCallback(this);

	/**
	 * Records the viewer as a responder to this wish. No reply action is registered for it, so no
	 * broadcast is routed back here.
	 */
	public void requestResponseUser() {
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "create_res_user");
		msgValues.putString("c", "wish");

		MsgValues value = new MsgValues();
		value.putInteger("uid", YuetaApp.getInstance().getLoginUid());
		value.putInteger("wish_uid", wishDetail.uid);
		value.putInteger("wish_id", wishDetail.wishId);

		msgValues.putMap("p", value);

		MessageQueueService.sendMessage(this, msgValues);

		Util.logError(TAG,"send msg for get wishnearby.");

	}

	/**
	 * Requests deletion of this wish on behalf of the logged-in user, with the reply routed to
	 * actionDelete.
	 */
	public void requestDeleteWish() {
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "del_wish");
		msgValues.putString("c", "wish");

		MsgValues value = new MsgValues();
		value.putInteger("uid", YuetaApp.getInstance().getLoginUid());
		value.putInteger("wish_id", wishDetail.wishId);

		msgValues.putMap("p", value);

		MessageQueueService.registerMessageHandler(this, true, msgValues,
				actionDelete);

		MessageQueueService.sendMessage(this, msgValues);

		Util.logError(TAG,"send msg for get wishnearby.");

	}

	BroadcastReceiver receiver;

	/**
	 * Scrolls so the comments block sits at the top, using the sum of the bottom layout's offset
	 * and the comments layout's offset.
	 */
	public void scrollToComments() {
		int top = bottomLayout.getTop();
		int commentTop = commentsLayout.getTop();
		int currentScrollY = scrollView.getScrollY();
		int forXX = top + commentTop;
		scrollView.scrollTo(0, forXX);
	}

	/**
	 * Rebuilds the comment rows on the UI thread with full-width, wrap-height rows.
	 */
	public void relayoutComments() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		activity.runOnUiThread(new RefreshCommentsRunnable(this, lp));
		Util.logError(TAG,"childCount:" + commentListLayout.getChildCount());
	}

	/**
	 * The more button is set up for both modes; on one's own wish the chat button and the distance
	 * label are also hidden.
	 */
	public void initDeleteButton() {
		moreButton = (ImageView) findViewById(R.id.btnDelete);
		moreButton.setOnClickListener(this);
		moreButton.setImageResource(R.drawable.icon_more);
		if (isTaMode) {
			Util.logError(TAG,"btnDelete set for report");
		} else {
			chatButton.setVisibility(View.GONE);
			distanceView.setVisibility(View.GONE);
		}

	}

	/**
	 * A missing mode extra defaults to viewing someone else's wish. If the wish is the logged-in
	 * user's own, the mode flips to own-wish and the distance is zeroed.
	 */
	public void readIntentExtras() {
		Intent intent = getIntent();
		isTaMode = intent.getBooleanExtra(Util.WISH_MODE_EXTRA,
				true);
		wishDetail = (WishDetail) intent
				.getSerializableExtra(Util.WISH_ID_EXTRA);

		if (wishDetail != null) {
			wishId = wishDetail.wishId;
			if (wishDetail.uid == YuetaApp.getInstance()
					.getLoginUid()) {
				isTaMode = false;
				wishDetail.distance = 0;
			}
		}

		Util
				.logInfo(TAG, "bWishModeTa:" + isTaMode + " mWishDetail:"
						+ wishDetail);
	}

	/**
	 * Example: a threshold of 90 px plus 30 px while responders are visible gives 120 px, so
	 * scrolling to 150 px shows the bar. Visibility is only changed when it differs from the
	 * current state.
	 */
	public void updateCommentViewVisibility() {
		int thirsHole = scrollThreshold;
		if(responseLayout.getVisibility() == View.VISIBLE){
			thirsHole += responseLayoutHeight;
		}
		int currentScrollY = scrollView.getScrollY();
		if (currentScrollY > thirsHole || this.alwaysShowSendBar) {
			if (chatButton.getVisibility() != View.VISIBLE) {
				chatButton.setVisibility(View.VISIBLE);
				Util.logError(TAG,"mCommentSendView.setVisibility(View.VISIBLE)");
			}
		} else {
			if (chatButton.getVisibility() == View.VISIBLE) {
				chatButton.setVisibility(View.GONE);
				Util.logError(TAG,"mCommentSendView.setVisibility(View.GONE)");
			}
		}
	}

	@Override
	protected void onResume() {
		// onPause turns listening off, and here it is switched back on unless the speaker setting
		// is enabled.
		if(NotificationSettings.isSpeakerOn(context)){
			connectionManager.setListening(false);
		}
		else{
			connectionManager.setListening(true);
		}
		Util.logInfo(TAG,
				"getScrollY :" + scrollView.getScrollY() + " getHeight: "
						+ scrollView.getHeight() + " getMeasuredHeight:"
						+ scrollView.getMeasuredHeight());
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// The input panel sees results first, before the base class handles them.
		commentController.onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	Runnable stopPlaybackTask = new StopPlaybackTask(this);
	Runnable waitUntilShownTask = new WaitUntilShownRunnable(this);

	@Override
	protected void onPause() {
		// Cancelling both timeouts keeps them from firing after the screen is left.
		cancelTask(wishDetailTask);
		cancelTask(commentTask);
		
		connectionManager.setListening(false);
		com.googlecode.androidilbc.d.a().j();
		playerManager.resetProgress();
		super.onPause();
	}

	/**
	 * Opens a chat with the poster. It first records the viewer as a responder, then sends a fixed
	 * opening message only if no chat message exists yet for this wish, so repeat visits do not
	 * send it again.
	 */
	public void responseWish(View v) {
		if (morePopup.isShowing()) {
			this.dismissMorePopup();
		}

		Util
				.logInfo(TAG, "mLayoutComments.isShown(): "
						+ commentsLayout.isShown());

		Util.logError(TAG,"R.id.buttonResponse do");

		requestResponseUser();
		YuetaDatabaseHelper helper = YuetaDatabaseHelper
				.getInstance(this);

		if (!helper.hasChatMessageForWish(wishDetail.wishId)) {
			ChatMessage msg = new ChatMessage(Direction.Send);
			msg.setName("send_message_p2p");
			msg.setTag("chat");
			msg.setFromUid(YuetaApp.getInstance()
					.getLoginUid());
			msg.setToUid(wishDetail.uid);
			msg.setContent("我在暖暖发现了你的心愿，想和你进一步聊聊");
			msg.setContentType(ContentType.Text);
			msg.setState(MessageState.Sending);
			msg.setGateway(Gateway.Wish);
			msg.setWishId(wishDetail.wishId);
			// Creation time is in seconds on the server clock: local millis plus the app's time
			// offset, divided by 1000. For example, 1,700,000,000,000 + 5,000 gives 1,700,000,005.
			msg.setCreatedAt((int) (((System.currentTimeMillis() + YuetaApp
					.getInstance()
					.getTimeOffset()) / 1000)));
			msg.setNick(wishDetail.nick);
			msg.setHeadImg(wishDetail.headImg);
			// Gender ordinals start at 0 while sex codes are shifted by one, so sex 1 maps to
			// ordinal 0.
			msg.setSex(Gender.fromOrdinal(wishDetail.sex - 1));
			msg.setDistance(wishDetail.distance);
			msg.setRelation(wishDetail.relation == 1);

			YuetaApp.getInstance().getChatManager()
					.sendMessage(msg);
		}
		// The contact record and the extras give ChatActivity the poster's uid, profile, friend
		// flag and wish id.
		Message2 contact = new Message2();
		contact.setDistance(wishDetail.distance);
		contact.setSex(Gender.fromOrdinal(wishDetail.sex - 1));
		contact.setNick(wishDetail.nick);
		contact.setHeaderImg(wishDetail.headImg);
		contact.setOwner(YuetaApp.getInstance().getLoginUid());
		contact.setUid(wishDetail.uid);
		contact.setFriend(wishDetail.relation == 1);
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("com.taldatec.yueta.key.to_uid", wishDetail.uid);
		intent.putExtra("com.taldatec.yueta.key.contact", contact);
		intent
				.putExtra("com.taldatec.yueta.key.is_friend",
						wishDetail.relation == 1);
		intent.putExtra("com.taldatec.yueta.key.wish_id", wishDetail.wishId);
		context.startActivity(intent);
	}

	/**
	 * Closes the more menu and asks for confirmation; confirmSubmitCallback handles the answer.
	 */
	public void onBtnDelWishDetail(View v) {
		Util.logError("", "onclick00000");
		
		if (this.morePopup.isShowing()) {
		      this.dismissMorePopup();
		 }
		
		DialogHelper
				.showWishDeleteDialog(activity, null, confirmSubmitCallback);
	}

	public void onBtnReport(View v) {
		if (this.morePopup.isShowing()) {
		      this.dismissMorePopup();
		 }
		this.showReportDialog();
	}

	public void onBtnResponse(View v){
		
	}
	/**
	 * Shares the wish with the poster's nick and the wish bitmap; the last argument is false here
	 * and true in the timeline share below. Without the app installed, an informational dialog is
	 * shown.
	 */
	public void onBtnShareWxFriend(View v) {
		Util.logError("", "onclick");
		if (this.morePopup.isShowing()) {
		      this.dismissMorePopup();
		 }
		if (shareHelper.isWeixinInstalled()) {

			shareHelper.shareWebpage(wishDetail.nick, wishBitmap, false);
		} else {

			new AlertDialog.Builder(WishDetailMyActivity.this).setTitle(
					"您的手机没有安装微信").setMessage("成功安装后，就可以与好友一起互动了。").setPositiveButton(
					"确定", new EmptyDialogClickListener(this)).create().show();
		}

	}

	/**
	 * Checks that the installed app version supports the timeline before sharing; otherwise a long
	 * toast is shown.
	 */
	public void onBtnShareWxFriendCircle(View v) {
		Util.logError("", "onclick00000");
		if (this.morePopup.isShowing()) {
		      this.dismissMorePopup();
		 }
		if (shareHelper.isWeixinInstalled()) {

			if (shareHelper.supportsTimeline()) {
				shareHelper.shareWebpage(wishDetail.nick, wishBitmap, true);
			} else {
				Toast.makeText(this, "微信版本不支持分享到朋友圈", Toast.LENGTH_LONG)
						.show();
			}
		} else {

			new AlertDialog.Builder(this).setTitle("您的手机没有安装微信").setMessage(
					"成功安装后，就可以与好友一起互动了。").setPositiveButton("确定",
					new EmptyDialogListener(this)).create().show();
		}

	}

	/**
	 * A null drawable, for example before the image has loaded, does nothing. The popup is only
	 * shown when it is not already showing, and the animation listener receives the drawable to
	 * display.
	 */
	public void onMaxImage(View v,Drawable drawable){
		Util.logError("", "onMaxImage");
		if (drawable == null) {
			return;
		}
		if (!this.maxImagePopup.isShowing()) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.push_out);
			anim.setAnimationListener(new MaxImageAnimationListener(this, drawable));
			this.maxImageView.startAnimation(anim);

			this.maxImagePopup.showAtLocation(v, Gravity.CENTER, 0, 0);
		}

	}

	/**
	 * Closes the enlarged-image popup if it is showing.
	 */
	public void onMaxImagePushIn(View v) {
		if (this.maxImagePopup != null && this.maxImagePopup.isShowing()) {
			this.maxImagePopup.dismiss();
		}
	}
}
