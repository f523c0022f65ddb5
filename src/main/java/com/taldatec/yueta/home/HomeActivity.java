/*
 * Shows one user's profile page, either the logged-in user's own page ("me") or another user's
 * page ("ta"), as a ListView. The list header holds the profile card and the photo strip, and the
 * rows are wishes supplied by HomeAdapter. onCreate works out whose page it is and fills the
 * screen from the page cached in YuetaDatabaseHelper. It then sends index, photo and journey
 * requests through MessageQueueService, and replies arrive on a receiver registered for homeAction
 * and related actions. Uploads, follow, blacklist and set-cover requests go out the same way, and
 * several of them start a task alongside the request. togglePhotoPanel slides the content layout
 * down to reveal a full-width photo pager, flipping panelState and the visible buttons. Results
 * from the editing screens, the image picker and the camera return through onActivityResult and
 * are sorted by request code.
 */
package com.taldatec.yueta.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.adapter.HomeAdapter;
import com.taldatec.yueta.chat.ChatActivity;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.Gender;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.model.PhotoAlbum;
import com.taldatec.yueta.model.ReadStatus;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.model.UserFull;
import com.taldatec.yueta.model.Visitor;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.options.YueTaOptionsActivity;
import com.taldatec.yueta.dialog.PhotoCapture;
import com.taldatec.yueta.dialog.PhotoPicker;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.upload.FileCategory;
import com.taldatec.yueta.upload.OssUploader;
import com.taldatec.yueta.user.UserShowLoginActivity;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.CallModeManager;
import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.DistanceFormatter;
import com.taldatec.yueta.util.IndustryManager;
import com.taldatec.yueta.util.NotificationSettings;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.IconWidgetBig;
import com.taldatec.yueta.widget.PhotoItemView;
import com.taldatec.yueta.widget.PhotoPanelListener;
import com.taldatec.yueta.widget.YueTaPlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener so that onScroll records the visible range and onScrollStateChanged
 * can request the next page of wishes once the list stops at its end.
 */
public class HomeActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Values of panelState. togglePhotoPanel sets STATE_COLLAPSED when it slides the content down
	 * and shows the photo pager, and STATE_EXPANDED when it brings the normal page back. These are
	 * public static but not final, so every instance shares and could reassign them.
	 */
	public static int STATE_EXPANDED = 0;
	public static int STATE_COLLAPSED = 1;

	private TranslateAnimation slideDownAnimation;  //展开动画 
	private TranslateAnimation slideUpAnimation;  //收起动画
	
	/**
	 * togglePhotoPanel does nothing while this is true, so a second toggle cannot start during a
	 * slide.
	 */
	boolean animating;
	View headerView;
	private View footerView;
	TextView loadMoreText;
	View blankSpace;
	
	LinearLayout imagesLayout;
	/**
	 * Pager position of the album cover, set by updatePhotoList.
	 */
	int currentPhotoIndex;
	ViewPager photoPager;
	private View photoPagerTopLayout;
	private ImageView addPhotoButton;
	TextView imageNumberTa;
	TextView imageNumberMe;
	ImageButton deleteButton;
	HorizontalScrollView imageScrollView;
	/**
	 * 他人的主页布局
	 */
	private IconWidgetBig userIconTa;
	private TextView userAgeTa;
	private TextView userConstellationTa;
	private TextView userNameTa;
	private TextView fansTa;
	private TextView attentionTa;
	private View userWishLayoutTa;
	private YueTaPlayer userWishVoiceTa;
	private TextView userWishCharacterTa;
	CallModeManager callModeManager;
	private View visitorsPrompt;
	private View visitorsScrollViewMe;
	private LinearLayout visitorsMe;
	private View moreVisitorMe;
	private TableLayout labelTableLayoutMe;
	/**
	 * Rows added to labelTableLayoutMe by the last label render. They are kept so the next render
	 * can remove exactly these rows before inflating new ones; without that, tags would pile up on
	 * each refresh.
	 */
	private TableRow[] labelRowsMe;
	View emptyView;
	ProgressBar completionProgressBar;
	int progressWidth;
	int progressLeft;
	int bgImageTop;
	TextView degreeOfCompletionText;
	TextView addDegreeOfCompletionText;
	private TextView photoPromptText;
	
	private View relationLayout;
	TextView relationPromptText;
	private TextView relationText;
	private ImageButton relationButton;

	View popupView;
	ImageView maxImageView;
	View popupLoadingLayout;
	private PopupWindow maxImagePopup;
	boolean loadingWish;
	boolean loadingJourney;
	boolean loadingPhotos;
	private View timeDistanceLayout;
	private TextView userDistanceTa;
	private TextView userTimeTa;
	
	private View jobLayoutTa;
	private TextView jobProfessionTa;
	private TextView jobTa;
	
	private TextView labelPromptTa;
	private TableLayout labelTableLayoutTa;
	private TextView labelTitleTa;
	private LinearLayout visitorsLayoutTa;
	private View moreVisitorTa;
	/**
	 * Same role as labelRowsMe, but for the other user's label table.
	 */
	private TableRow[] labelRowsTa;
	
	private IconWidget userIconMe;
	private TextView userAgeMe;
	private TextView userConstellationMe;
	private TextView userNameMe;
	private TextView fansMe;
	private TextView attentionMe;
	private TextView improvedText;
	private YueTaPlayer userWishVoiceMe;
	private TextView userWishTextMe;
	private TextView userWishPrompt;
	
	private View labelPromptMe;
	
	private TextView jobProfessionMe;
	private TextView jobMe;
	private View jobLayoutMe;
	
	/**
	 * Holds the task started by addFollow with the request's "n" value.
	 */
	DelayedTask addFollowTask;
	String headImageUrl;
	private int firstVisibleItem;
	private View loadingLayout;
	private View loadingBg;
	private DelayedTask loadTask;
	/**
	 * Holds the task started with each "load more" journey request in onScrollStateChanged.
	 */
	DelayedTask moreDataTask;
	/**
	 * Set in onCreate only when mUserId is non-negative; uploadPhotoPath and the cached-page
	 * loading depend on it.
	 */
	YuetaDatabaseHelper databaseHelper;
	private BroadcastReceiver actionReceiver;
	/**
	 * The page model everything renders from. onCreate loads it from the database, or creates an
	 * empty UserFull when nothing is cached. onActivityResult replaces it with the copy an editing
	 * screen returns.
	 */
	UserFull mUserPage;
	/**
	 * Whose page this is: the login uid on my page, otherwise the "uuid" extra. A negative value
	 * makes onCreate skip nearly all setup.
	 */
	int mUserId;
	/**
	 * Thumbnail currently drawn with the selected background. addPhotoToList and
	 * removePhotoFromList move this mark.
	 */
	PhotoItemView selectedPhotoItem;
	/**
	 * Thumbnail of the album cover. createPhotoItem sets it when the item is built selected.
	 */
	PhotoItemView mainPhotoItem;
	private RelativeLayout.LayoutParams markLayoutParams;
	PhotoPicker photoPicker;
	PhotoCapture photoCapture;
	/**
	 * Player last configured by setupVoicePlayer, which also registers it with the adapter by URL.
	 */
	private YueTaPlayer currentVoicePlayer;
	LoadingDialog loadingDialog;
	DelayedTask blackListTask;
	DelayedTask setCoverTask;
	ListView listView;
	HomeAdapter adapter;
	private View setButton;
	Button msgButton;
	private View pullButton;
	private View backButton;
	View functionButton;
	/**
	 * Scroll offset for blankSpace, computed in initHeaderViews as 100dp plus a quarter of the
	 * window width. For example, a 1080 px wide window adds 270 px to the converted 100dp.
	 */
	int blankScrollY;
	private Activity activity;
	private View markView;
	private View contentLayoutTa;
	View contentLayoutMe;
	/**
	 * True on the logged-in user's own page. onCreate forces it true when the requested uid equals
	 * the login uid, even if the "isME" extra was false.
	 */
	boolean isMe;
	/**
	 * Top margin of markView, two thirds of the window width (720 px for a 1080 px wide window).
	 * togglePhotoPanel compares the mark's window position against it.
	 */
	private int markTopMargin;
	private PhotoPanelListener panelListener;
	/**
	 * Thumbnail side length. It starts as 80 and is converted once in onCreate with
	 * Utils.convertDimension and COMPLEX_UNIT_DIP. Strip scroll offsets are multiples of it.
	 */
	int photoSize = 80;
	/**
	 * Converted from dip in initHeaderViews in the same way as photoSize.
	 */
	private int photoGap = 10;
	/**
	 * Visible display frame, filled in onCreate before initHeaderViews runs. The pager height,
	 * mark margin, blank scroll and slide distances are all derived from it, so it must be filled
	 * first.
	 */
	Rect windowRect = new Rect();
	/**
	 * Starts at -1. togglePhotoPanel and both slide animations subtract it from window
	 * coordinates.
	 */
	int statusBarHeight = -1;
	private List emptyList = new ArrayList();
	/**
	 * Negative until updateUserInfo first runs the completion animation on my page. Setting it
	 * there keeps later refreshes from replaying the animation.
	 */
	int completionValue = -1;
	boolean loadingAll = false;
	/**
	 * Broadcast action that most requests register their replies under. registerReceivers always
	 * includes it in the filter.
	 */
	String homeAction = "com.taldatec.yueta.home.HomeActivity.HomePage";
	/**
	 * Wishes that have not yet been sent successfully, shown on my page next to the sent ones.
	 * onCreate loads them from the database, and removeWish drops entries by serial number.
	 */
	ArrayList unsentWishes = new ArrayList();
	/**
	 * Offset of the next journey page. It starts at 0 for the first request, and
	 * onScrollStateChanged then sets it to the adapter's list count.
	 */
	int pageOffset = 0;
	/**
	 * The handlers and listeners below are each built with this activity, so they can reach its
	 * fields when the replies and events they handle arrive.
	 */
	Handler dataLoadedHandler = new DataLoadedHandler(this);	
	private BitmapImageHandler iconImageHandler = new IconImageLoadListener(this);
	BitmapImageHandler homeImageHandler = new HomeImageLoadListener(this);
	Handler photoUpdateHandler = new PhotoUpdateHandler(this);
	Handler progressHandler = new ProgressHandler(this);
	public int panelState = STATE_EXPANDED;
	PagerAdapter photoAdapter = new PhotoGalleryAdapter(this);
	Handler scrollHandler = new ScrollHandler(this);
	private Uri pickedUri = null;
	/**
	 * Which upload an image picked through request code 21 should feed. onHeaderImage sets HEAND,
	 * and the result handler resets it to NON after use.
	 */
	PhotoKind photoKind = PhotoKind.NON;
	private int lastVisibleItem = 0;
	private int totalItemCount = 0;
	/**
	 * Set when a "load more" request is sent, so further scroll-idle events at the end do not send
	 * duplicate requests.
	 */
	boolean isLoadingMore = false;

	/**
	 * Builds one thumbnail for the photo strip. The Photo is stored as the view tag so
	 * PhotoClickListener can find it later. A selected item becomes both mainPhotoItem and
	 * selectedPhotoItem. Newly added photos use url, which for a fresh pick is a local path;
	 * loaded photos use thumbUrl. Paths under HomeAdapter.sdCardPath are decoded directly, and if
	 * decoding fails the loading placeholder stays. Any other URL goes through downloadImage.
	 */
	private PhotoItemView createPhotoItem(boolean selected,Photo image,boolean isNewlyAdded){
		PhotoItemView photoItem = new PhotoItemView(this);
		photoItem.setClickable(true);
		photoItem.setTag(image);
		if(selected){
			photoItem.setSelectedState(true);
			photoItem.setBackgroundResource(R.drawable.bg_photo_selected);
			mainPhotoItem = photoItem;
			selectedPhotoItem = photoItem;
			indexOfPhoto(image);
		}else{
			photoItem.setBackgroundResource(R.drawable.bg_photo_default);
		}
		photoItem.setImageResource(R.drawable.icon_loading_small);
		String imageUrl;
		if(isNewlyAdded){
			imageUrl = image.url;
		}else{
			imageUrl = image.thumbUrl;
		}
		Bitmap bitmap;
		if(imageUrl.startsWith(HomeAdapter.sdCardPath)){
			bitmap = BitmapFactory.decodeFile(imageUrl);
			if(bitmap != null){
				photoItem.setImageBitmap(bitmap);
			}
		}else{
			downloadImage(photoItem, imageUrl);
		}
		photoItem.setOnClickListener(new PhotoClickListener(this));
		return photoItem;
	}
	
	/**
	 * Opens the choose-source dialog. Both the camera listener and the local-pick listener receive
	 * the requested output size and aspect ratio, plus the dialog itself. onHeaderImage, for
	 * example, passes 640, 640, 82, 82.
	 */
	final void showPhotoSourceDialog(final int reqWidth,
			final int reqHeight, final int aspectX, final int aspectY) {
		Dialog dialog = new Dialog(this, R.style.CustomDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getApplication()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View initview = inflater.inflate(R.layout.dialog_get_image, null);
		OnClickListener cameral_Listener = new ShareClickListener(this, reqWidth, reqHeight, aspectX, aspectY, dialog);
		initview.findViewById(R.id.fromCamera)
				.setOnClickListener(cameral_Listener);
		OnClickListener location_Listener = new ShareWithFlagClickListener(this, reqWidth, reqHeight, aspectX, aspectY, dialog);
		initview.findViewById(R.id.fromLoc)
				.setOnClickListener(location_Listener);
		dialog.setContentView(initview);
		dialog.show();
	}
	/**
	 * Picks the delete-button look from the photo status. Status 0 shows the delete icon, status 1
	 * shows the warning icon (onDelete turns that into the resend dialog), and any other status,
	 * such as 2 for an upload in progress, hides both buttons. For status 0, complete hides the
	 * set-cover function button; updateFunctionButton passes true when the photo is already the
	 * cover. On another user's page only the delete button is touched.
	 */
	void updatePhotoButtons(int status,boolean complete) {
		if (!isMe) {
			deleteButton.setVisibility(View.GONE);
		} else if (status == 0) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setBackgroundResource(R.drawable.btn_circle_black_seletor);
			deleteButton.setImageResource(R.drawable.icon_delete);
			if (complete) {
				functionButton.setVisibility(View.GONE);
			} else {
				functionButton.setVisibility(View.VISIBLE);
			}
		} else if (status == 1) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setBackgroundResource(R.drawable.btn_sign_circle_yellow_seletor);
			deleteButton.setImageResource(R.drawable.icon_warn);
			functionButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.GONE);
			functionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes a profile request. When target is false and targetId differs from the login uid, it
	 * opens a new HomeActivity with "isME" false and the id as "uuid". Otherwise it returns to the
	 * existing YueTaTabHome at tab index 2, using CLEAR_TOP plus SINGLE_TOP so the tab host is
	 * reused instead of stacked. For example, openProfile(ctx, false, loginUid) lands on the tab,
	 * not on a new page.
	 */
	public static void openProfile(Context context, boolean target, int targetId) {
		if(!target && YuetaApp.getInstance().getLoginUid() != targetId){
			Intent intent = new Intent();
			intent.setClass(context, HomeActivity.class);
			intent.putExtra("isME", target);
			intent.putExtra("uuid", targetId);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context, YueTaTabHome.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("CURRENT_TAB_INDEX", 2);
			context.startActivity(intent);}
	}

	/**
	 * Fills one page of the photo pager. A cached full image is used as is. Otherwise any cached
	 * thumbnail is shown as a placeholder while the full url is bound to homeImageHandler and
	 * downloaded, with progress reported into the page's loadinglayout views. A null galleryItem
	 * only logs.
	 */
	void initGalleryItem(View galleryItem,Photo photo) {
		Util.logError("","initGalleryItem -----1");
		if(galleryItem == null){
			Util.logError("","initGalleryItem -----2");
		}else{
			Util.logError("","initGalleryItem -----3");
			ImageView view = (ImageView) galleryItem.findViewById(R.id.cover_Photo);
			Bitmap home_bp = BitmapCache.getBitmap(photo.url);
			if(home_bp != null){
				Util.logError("","initGalleryItem -----4");
				view.setImageBitmap(home_bp);
			}else{
				Util.logError("","initGalleryItem -----5");
				Bitmap thumb_bp = BitmapCache.getBitmap(photo.thumbUrl);
				if(thumb_bp != null){
					view.setImageBitmap(thumb_bp);
				}
				View loadingView = galleryItem.findViewById(R.id.loadinglayout);
				
				ImageRequest iq = null;
				// The image request is null, so this download is enqueued with no size request.
				homeImageHandler.bindView(photo.url, view);
				TextView filesize = (TextView) loadingView.findViewById(R.id.filesize);
				ProgressBar progressBar = (ProgressBar) loadingView.findViewById(R.id.progressBar);
				DownloadManager.getInstance().enqueue(
						this,
						new UploadProgressListener(this,photo.url, iq,
								homeImageHandler, loadingView, filesize, progressBar));
				}
		}
	}
	
	/**
	 * Shows a cached bitmap at once. On a miss it binds the view to the url in homeImageHandler
	 * before enqueueing, so the handler knows which view to fill when the download finishes.
	 */
	private void downloadImage(ImageView view,String url) {
		
		Util.logError("","downLoadImage url:" + url);
		Bitmap home_bp = BitmapCache.getBitmap(url);
		if(home_bp != null){
			view.setImageBitmap(home_bp);
		}else{
			Util.logError("","downLoadImage img:" + view);
			homeImageHandler.bindView(url, view);
			DownloadManager.getInstance().enqueue(this,new ViewDownloadTask(url, null, homeImageHandler));
		}
	}

	
	/**
	 * Removes the first unsent wish whose serialNumber equals the given wish's. An empty or null
	 * list returns at once, and no match leaves the list unchanged.
	 */
	void removeWish(WishSummary wish) {
		if(wish.wishId <= 0){
		}
		if(unsentWishes==null || unsentWishes.size() == 0){
			return;
		}
		for(int i = 0; i < unsentWishes.size(); i++){
			WishSummary oldWish = (WishSummary) unsentWishes.get(i);
			if(oldWish.serialNumber == wish.serialNumber){
				unsentWishes.remove(i);
				return;
			}
		}
	}

	/**
	 * Resend/delete dialog for a failed wish. The resend listener gets the list index as well, the
	 * delete listener only the wish, and both get the dialog.
	 */
	void showWishResendDialog(final WishSummary wish, final int index) {
		Dialog dialog = new Dialog(this, R.style.CustomDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View initview = inflater.inflate(R.layout.dialog_resend, null);
		OnClickListener resendLisetenr = new ResendClickListener(this, dialog, wish, index);
		initview.findViewById(R.id.resend).setOnClickListener(resendLisetenr);
		OnClickListener deleteListener = new DeleteClickListener(this, dialog, wish);
		initview.findViewById(R.id.delete).setOnClickListener(deleteListener);
		dialog.setContentView(initview);
		dialog.show();
	}

	/**
	 * Reuses the wish resend layout for a failed photo, relabelling button1 as re-upload. The
	 * resend listener gets the pager index of the photo.
	 */
	private void showPhotoResendDialog(final Photo photo, final int index) {
		
		Dialog dialog = new Dialog(this, R.style.CustomDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View initview = inflater.inflate(R.layout.dialog_resend, null);
		TextView textView = (TextView) initview.findViewById(R.id.button1);
		textView.setText("重新上传");
		OnClickListener resendLisetenr = new ConfirmAcceptListener(this, dialog, photo, index);
		initview.findViewById(R.id.resend).setOnClickListener(resendLisetenr);
		OnClickListener deleteListener = new DeleteConfirmListener(this, dialog, photo);
		initview.findViewById(R.id.delete).setOnClickListener(deleteListener);
		dialog.setContentView(initview);
		dialog.show();
	}


	/**
	 * Renders the profile card from userPage, synchronized so that concurrent calls cannot
	 * interleave. My page fills the *Me views, the message badge and the completion bar; another
	 * user's page fills the *Ta views, distance, last-seen time, follow state and a visitor row
	 * led by the viewer. Counts of zero and missing fields leave the layout's default text in
	 * place rather than clearing it.
	 */
	synchronized void updateUserInfo(final UserFull userPage) {
		if(isMe == true){
			// UserFull.instanceCount holds the system-message count that onCreate reads from the
			// database; the badge shows it only when positive.
			if(userPage != null && UserFull.instanceCount > 0){
				msgButton.setVisibility(View.VISIBLE);
				msgButton.setText(""+UserFull.instanceCount);
			}else{
				msgButton.setVisibility(View.GONE);
				
			}
			// A constellation needs only month or day, but age needs all three parts. The month is
			// passed minus one to getAgeText, so a stored 3 goes in as 2.
			if(userPage.birthMonth >= 0 || userPage.birthDay >= 0){
				
				userConstellationMe.setText(Utils.getConstellation(userPage.birthMonth, userPage.birthDay));
			}
			if(userPage.birthDay >= 0 &&  userPage.birthMonth >= 0 && userPage.birthYear >= 0){
			userAgeMe.setText(Utils.getAgeText(userPage.birthYear,userPage.birthMonth - 1, userPage.birthDay) + "岁");}
			if(userPage.nick != null){
				userNameMe.setText(userPage.nick);
			}
			if(userPage.fansNum > 0){
				fansMe.setText(getString(R.string.home_fans,userPage.fansNum));
			}
			if(userPage.followsNum > 0){
				attentionMe.setText(getString(R.string.home_attention, userPage.followsNum));
			}
			
			userIconMe.setSex(userPage.sex);
			// A cache hit is shown at once. A miss binds the icon and downloads a 64x64 request.
			if(userPage.headImg != null){
				Bitmap b = BitmapCache.getBitmap(userPage.headImg);
				if(b != null){
					userIconMe.setImageBitmap(b);
				}else{
					iconImageHandler.bindView(userPage.headImg, userIconMe);
					ImageRequest iq = new ImageRequest(64, 64, userPage.headImg,true);
					DownloadManager.getInstance().enqueue(this,new ViewDownloadTask(userPage.headImg, iq,iconImageHandler));
				}
			}

			// introType 1 shows a text intro and any larger value shows a voice player, while zero
			// or less shows the prompt to add one.
			if(userPage.introType > 0){
				if(userPage.introType == 1){
					userWishTextMe.setVisibility(View.VISIBLE);
					userWishPrompt.setVisibility(View.GONE);
					userWishVoiceMe.setVisibility(View.GONE);
					userWishTextMe.setText(userPage.introContent);
				}else{
					userWishTextMe.setVisibility(View.GONE);
					userWishPrompt.setVisibility(View.GONE);
					userWishVoiceMe.setVisibility(View.VISIBLE);
					setupVoicePlayer(userWishVoiceMe);
				}
			}else{
				userWishTextMe.setVisibility(View.GONE);
				userWishPrompt.setVisibility(View.VISIBLE);
				userWishVoiceMe.setVisibility(View.GONE);
			}
			
			// The job row appears only when both industries and job are non-empty. The icon is
			// applied only for a positive resource id.
			if(userPage.industries != null && userPage.industries.length() > 0 && userPage.job != null && userPage.job.length() > 0){
				jobLayoutMe.setVisibility(View.VISIBLE);
				jobProfessionMe.setText(IndustryManager.getInstance(this).getChineseName(userPage.industries));
				int icon = IndustryManager.getInstance(this).getIcon(userPage.industries);
				if(icon > 0){
					jobProfessionMe.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				}
				jobMe.setText(userPage.job);
			}else{
				jobLayoutMe.setVisibility(View.GONE);
			}
			
			// Drops the rows from the previous render before building new ones.
			if (labelRowsMe != null && labelRowsMe.length > 0) {
				for (int i = 0; i < labelRowsMe.length; i++) {
					labelTableLayoutMe.removeView(labelRowsMe[i]);
				}
			}
			
			if(userPage.tag != null && userPage.tag.length() > 0){
				labelPromptMe.setVisibility(View.GONE);
			  	// split takes a regex, so the bar is escaped. Trailing empty strings are
			  	// discarded, so a tag of just "|" yields zero items and falls through to the
			  	// prompt below.
			  	String[] t = userPage.tag.split("\\|");
				int rowNum = 0;
				// Ceiling division by four. For example, 6 tags give 6 / 4 + 1 = 2 rows; row 1
				// shows items 4 and 5 and hides slots 2 and 3.
				if(t.length % 4 == 0){
					rowNum = t.length / 4;
				}else{
					rowNum = t.length / 4 + 1;
				}
				Util.logError("","t.length:" + t.length + " rowNum:" + rowNum);
				if(rowNum <= 0){
					labelPromptMe.setVisibility(View.VISIBLE);
				}else{
				labelRowsMe = new TableRow[rowNum];
				for (int i = 0; i < rowNum; i++) {
					labelRowsMe[i] = (TableRow) LayoutInflater.from(activity).inflate(R.layout.yueta_home_head_tablerow, null);
					labelTableLayoutMe.addView(labelRowsMe[i]);
					for (int j = 0; j < 4; j++) {
						if(i*4+j < t.length){
							// Slot j is found as label_item1 + j, which requires label_item1 to
							// label_item4 to have consecutive ids.
							TextView textView = (TextView) labelRowsMe[i].findViewById(R.id.label_item1 + j);
							textView.setText(t[i*4+j]);
						}else{
							labelRowsMe[i].findViewById(R.id.label_item1+j).setVisibility(View.INVISIBLE);
						}
					}
				}}
			}else{
				labelPromptMe.setVisibility(View.VISIBLE);
			}
		
			moreVisitorMe.setVisibility(View.VISIBLE);
			if (userPage.visitors.size() > 0){
				visitorsScrollViewMe.setVisibility(View.VISIBLE);
				visitorsPrompt.setVisibility(View.GONE);
				visitorsMe.removeAllViews();
				Util.logError("","mUserPage.visiterList.size():" + userPage.visitors.size());
				LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ivparams.leftMargin = (int)Utils.convertDimension(this, TypedValue.COMPLEX_UNIT_DIP, 8);
				Bitmap defaultHeadBitmap = Util.getDefaultHeadBitmap(this);
				for (int i = 0; i < userPage.visitors.size(); i++) {
					// Only indices 0 to 4 are shown, so at most five visitor icons appear.
					if(i <= 4){
						IconWidget iv = new IconWidget(this);
						iv.setClickable(true);
						Visitor v = (Visitor) userPage.visitors.get(i);
						Bitmap vb = BitmapCache.getBitmap(v.headImgUrl);
						if(vb != null){
							iv.setImageBitmap(vb);
						}else{
							iv.setImageBitmap(defaultHeadBitmap);
							iconImageHandler.bindView(v.headImgUrl, iv);
							ImageRequest iq = new ImageRequest(64, 64, v.headImgUrl,true);
							DownloadManager.getInstance().enqueue(this,new ViewDownloadTask(v.headImgUrl, iq,iconImageHandler));
						}
						iv.setSex(v.sex);
						iv.setOnClickListener(new UserClickListener(this, v));
						visitorsMe.addView(iv,ivparams);
					}else{
						break;
					}
				}
				
			}else{
				visitorsScrollViewMe.setVisibility(View.GONE);
				visitorsPrompt.setVisibility(View.VISIBLE);
			}
			
			// Runs once per activity. The bar and text start at 0 and the posted updaters then
			// move them, using the value stored in completionValue.
			if(completionValue < 0){
			
			completionProgressBar.setProgress(0);
			degreeOfCompletionText.setText("0%");
			degreeOfCompletionText.setVisibility(View.VISIBLE);
			completionValue = userPage.computeCompleteness(true);
    		degreeOfCompletionText.post(new ProgressTextUpdater(this));
    		completionProgressBar.post(new ProgressBarUpdater(this));
			updateImproveText(userPage);}
			if(userPage.wishCount > 0){
				photoPromptText.setVisibility(View.GONE);
			}
		}else{
			// The other-user branch applies the same birthday rules as my page.
			if(userPage.birthMonth >= 0 || userPage.birthDay >= 0){
				userConstellationTa.setText(Utils.getConstellation(userPage.birthMonth, userPage.birthDay));
			}
			if(userPage.birthDay >= 0 &&  userPage.birthMonth >= 0 && userPage.birthYear >= 0){
			userAgeTa.setText(Utils.getAgeText(userPage.birthYear,userPage.birthMonth - 1, userPage.birthDay) + "岁");}
			if(userPage.nick != null){
				userNameTa.setText(userPage.nick);
			}
			if(userPage.fansNum > 0){
				fansTa.setText(getString(R.string.home_fans,userPage.fansNum));
			}
			if(userPage.followsNum > 0){
				attentionTa.setText(getString(R.string.home_attention, userPage.followsNum));
			}
			userIconTa.setSex(userPage.sex);
			if(userPage.headImg != null){
				Bitmap b = BitmapCache.getBitmap(userPage.headImg);
				if(b != null){
					userIconTa.setImageBitmap(b);
				}else{
					iconImageHandler.bindView(userPage.headImg, userIconTa);
					ImageRequest iq = new ImageRequest(64, 64, userPage.headImg,true);
					DownloadManager.getInstance().enqueue(this,new ViewDownloadTask(userPage.headImg, iq,iconImageHandler));
				}
			}
			// INVISIBLE keeps the space of the unused view. With no intro the whole wish layout is
			// hidden.
			if(userPage.introType > 0){
				if(userPage.introType == 1){
					userWishVoiceTa.setVisibility(View.INVISIBLE);
					userWishCharacterTa.setVisibility(View.VISIBLE);
					userWishCharacterTa.setText(userPage.introContent);
				}else{
					userWishVoiceTa.setVisibility(View.VISIBLE);
					userWishCharacterTa.setVisibility(View.INVISIBLE);
					setupVoicePlayer(userWishVoiceTa);
				}
			}else{
				userWishLayoutTa.setVisibility(View.GONE);
				userWishVoiceTa.setVisibility(View.INVISIBLE);
				userWishCharacterTa.setVisibility(View.INVISIBLE);
			}
			if(userPage.distance >= 0){
				userDistanceTa.setText(DistanceFormatter.format(userPage.distance));
			}
			// userPage.time is in seconds. Multiplying by 1000L makes the product a long, so large
			// timestamps cannot overflow int. The current time is shifted by the app's time offset
			// before formatting.
			if(userPage.time > 0){
				userTimeTa.setText(TimeFormat.LEAVE.format(System.currentTimeMillis() + YuetaApp.getInstance().getTimeOffset(), userPage.time*1000L).value);
			}
			if(userPage.industries != null && userPage.industries.length() > 0 && userPage.job != null && userPage.job.length() > 0){
				jobLayoutTa.setVisibility(View.VISIBLE);
				jobProfessionTa.setText(IndustryManager.getInstance(this).getChineseName(userPage.industries));
				int icon = IndustryManager.getInstance(this).getIcon(userPage.industries);
				if(icon > 0){
					jobProfessionTa.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				}
				jobTa.setText(userPage.job);
			}else{
				jobLayoutTa.setVisibility(View.GONE);
			}
			if (labelRowsTa != null && labelRowsTa.length > 0) {
				for (int i = 0; i < labelRowsTa.length; i++) {
					labelTableLayoutTa.removeView(labelRowsTa[i]);
				}
			}
			// Sex 1 selects the "his" wording and any other value the "her" wording.
			if(userPage.sex == 1){
			labelTitleTa.setText("他的标签");
			labelPromptTa.setText("任何标签都无法彰显他的个性");}
			else{
				labelTitleTa.setText("她的标签");
				labelPromptTa.setText("任何标签都无法彰显她的个性");
			}
			if(userPage.tag != null && userPage.tag.length() > 0){
				labelPromptTa.setVisibility(View.GONE);
				String[] t = userPage.tag.split("\\|");
				int rowNum = 0;
				if(t.length % 4 == 0){
					rowNum = t.length / 4;
				}else{
					rowNum = t.length / 4 + 1;
				}
				Util.logError("","t.length:" + t.length + " rowNum:" + rowNum);
				if(rowNum <= 0){
					labelPromptTa.setVisibility(View.VISIBLE);
				}else{
				labelRowsTa = new TableRow[rowNum];
				for (int i = 0; i < rowNum; i++) {
					labelRowsTa[i] = (TableRow) LayoutInflater.from(activity).inflate(R.layout.yueta_home_head_tablerow, null);
					labelTableLayoutTa.addView(labelRowsTa[i]);
					for (int j = 0; j < 4; j++) {
						if(i*4+j < t.length){
						TextView textView = (TextView) labelRowsTa[i].findViewById(R.id.label_item1 + j);
						textView.setText(t[i*4+j]);
						}else{
							labelRowsTa[i].findViewById(R.id.label_item1 + j).setVisibility(View.INVISIBLE);
						}
					}
				}}
			}else{
				labelPromptTa.setVisibility(View.VISIBLE);
			}
			// Sets the relation button tag that onRelation reads.
			updateFollowButton(userPage.isFollow);
			moreVisitorTa.setVisibility(View.VISIBLE);
			// A list size is never negative, so this block runs for every page, including one with
			// no visitors.
			if (userPage.visitors.size() >= 0){
				visitorsLayoutTa.removeAllViews();
				LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ivparams.leftMargin = (int)Utils.convertDimension(this, TypedValue.COMPLEX_UNIT_DIP, 8);
				// The logged-in viewer is inserted first in the visitor list. Their head URL and
				// sex come from the stored login info, with defaults when a key is missing.
				Visitor meVisitor = new Visitor();
				MsgValues m =UserInfoKeeper.getLoginInfo(this);
				meVisitor.headImgUrl = m.getString("head_img", "");
				meVisitor.sex = m.getInt("sex",2);
				meVisitor.uid = YuetaApp.getInstance().getLoginUid();
				userPage.visitors.add(0,meVisitor);
				Bitmap defaultBitmap = Util.getDefaultHeadBitmap(this);
				Bitmap otherBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_head_default);
				for (int i = 0; i < userPage.visitors.size(); i++) {
					if(i <= 4){
						IconWidget iv = new IconWidget(this);
						iv.setClickable(true);
						iv.setImageBitmap(otherBitmap);
						Visitor v = (Visitor) userPage.visitors.get(i);
						Bitmap vb = BitmapCache.getBitmap(v.headImgUrl);
						if(vb != null){
							// Cached heads are rounded here, while misses show the default bitmap
							// until the download fills the icon.
							Bitmap tmpBitmap = IconWidget.makeRoundBitmap(vb);
							iv.setImageBitmap(tmpBitmap);
						}else{
							iv.setImageBitmap(defaultBitmap);
							iconImageHandler.bindView(v.headImgUrl, iv);
							ImageRequest iq = new ImageRequest(64, 64, v.headImgUrl,true);
							DownloadManager.getInstance().enqueue(this,new ViewDownloadTask(v.headImgUrl, iq,iconImageHandler));
						}
						iv.setSex(v.sex);
						iv.setOnClickListener(new UserCardClickListener(this, v));
						visitorsLayoutTa.addView(iv,ivparams);
					}else{
						break;
					}
				}
			}
		}

	}

	
	/**
	 * Rebuilds the thumbnail strip from the album. An empty album shows the prompt: on my page
	 * as-is, on another user's page restyled with the shy icon, other text and a 25dp top margin.
	 * Otherwise each photo gets a thumbnail, the cover is selected, and the pager and counter move
	 * to the cover. For example, with 5 photos and the cover at index 2, the pager goes to 2 and
	 * the counter reads "3/5".
	 */
	void updatePhotoList(PhotoAlbum album) {
		if(album == null || album.photos == null || album.photos.size() == 0){
			if(isMe){
				deleteButton.setVisibility(View.GONE);
				photoPromptText.setVisibility(View.VISIBLE);
			}else{
				RelativeLayout.LayoutParams prompTextParams = (RelativeLayout.LayoutParams)photoPromptText.getLayoutParams();
				prompTextParams.topMargin =(int)Utils.convertDimension(this, TypedValue.COMPLEX_UNIT_DIP, 25);
				photoPromptText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shy, 0, 0, 0);
				photoPromptText.setText(getString(R.string.photo_prompt2));
				photoPromptText.setBackgroundDrawable(null);
				photoPromptText.setLayoutParams(prompTextParams);
				photoPromptText.setVisibility(View.VISIBLE);
			}
			imagesLayout.removeAllViews();
		}else{
			if(isMe){
				deleteButton.setVisibility(View.VISIBLE);
			}
			photoPromptText.setVisibility(View.GONE);
			imagesLayout.removeAllViews();
			int tmpCount = 0;
			LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(photoSize, photoSize);
			
			for(int i = 0; i < album.photos.size(); i++){
				Photo image = (Photo) album.photos.get(i);
				PhotoItemView child = createPhotoItem(album.cover==null?false:image.url.equals(album.cover.url),image,false);
				imagesLayout.addView(child, tmpParams);
				// tmpCount keeps the last index whose url equals the cover's, and stays 0 when
				// there is no cover.
				if(album.cover != null && image.url.equals(album.cover.url)){
					tmpCount = i;
				}
			}
			currentPhotoIndex = tmpCount;
			photoAdapter.notifyDataSetChanged();
			photoPager.setCurrentItem(tmpCount);
			new ActivityReadyThread(this).start();
			if (photoPager != null) {
				imageNumberMe.setText((photoPager.getCurrentItem() + 1) + "/"
						+ album.photos.size());
			}
		}
	}

	
	/**
	 * Configures a voice player from mUserPage rather than from any page argument. It registers
	 * the player in adapter.playerByUrl under the intro URL, so the adapter's playback can locate
	 * it. adapter and mUserPage must already be set.
	 */
	private void setupVoicePlayer(YueTaPlayer player) {
		currentVoicePlayer = player;
		currentVoicePlayer.setUrl(mUserPage.introContent);
		currentVoicePlayer.setTime(mUserPage.recordTime);
		adapter.playerByUrl.put(mUserPage.introContent,player);
		currentVoicePlayer.setOnYueTaPlayerListener(adapter.standbyListener);
	}

	/**
	 * Builds a create_wish request. The image file is always attached, and its remote URL from
	 * OssUploader goes into image_url. Type 1 sends the text as content. Any other type attaches
	 * the voice file from wish.extra and sends that file's remote URL as content.
	 */
	void sendWish(final WishSummary wish) {
		MsgValues request = new MsgValues();
		request.putString("a", "create_wish");
		request.putString("c", "wish");
		UploadFile imageFile = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid(), wish.imageUrl, FileCategory.Wish);
		request.addFile(imageFile);
		MsgValues wishMap = new MsgValues();
		wishMap.putInteger("sponsor_user_id", YuetaApp.getInstance().getLoginUid());
		wishMap.putInteger("type", wish.type);
		if(wish.type == 1){
			wishMap.putString("content", wish.content);
		}else{
			UploadFile voiceFile = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid(), wish.extra, FileCategory.Wish);
			request.addFile(voiceFile);
			wishMap.putString("content", voiceFile.getUrl());
		}
		wishMap.putString("image_url", imageFile.getUrl());
		wishMap.putInteger("record_time", wish.recordTime);
		request.putMap("p", wishMap);
		// The wish serialNumber goes out as "n", the same key removeWish later matches unsent
		// wishes on. TimeOutStatusTask is handed the same number.
		request.putLong("n", wish.serialNumber);
		// The reply is registered under the send-wish action, which registerReceivers listens for
		// only on my page.
		MessageQueueService.registerMessageHandler(this, true, request, "com.taldatec.yueta.sendwish.action.todata");
		MessageQueueService.sendMessage(this, request);
		new TimeOutStatusTask(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, wish.serialNumber);
	}
	
	/**
	 * On my page, shows the missing profile items inside an HTML string resource, or clears the
	 * text when nothing is missing.
	 */
	void updateImproveText(UserFull up) {
		if(this.isMe){
			String missingItems = up.getMissingItems();
			if(missingItems != null && missingItems.length() != 0){
				improvedText.setText(Html.fromHtml(getString(R.string.user_home_tobeimproved,missingItems)));
			}else{
				improvedText.setText("");
			}
		}
	}

	/**
	 * Removes a photo from the album and from the strip at the same index. This relies on strip
	 * children staying in album order. If the removed photo was the cover, the first remaining
	 * photo becomes the cover. The pager and strip always return to position 0. For example,
	 * removing index 1 of 3 leaves the counter at "1/2".
	 */
	void removePhotoFromList(Photo photo){
		int index = indexOfPhoto(photo);
		
		if (index >= 0) {
			mUserPage.album.photos.remove(index);
			imagesLayout.removeViewAt(index);
			
			if (mUserPage.album.photos.size() == 0) {
				deleteButton.setVisibility(View.GONE);
				photoPromptText.setVisibility(View.VISIBLE);
				imageNumberMe.setText("0/0");
			} else {
				PhotoItemView focusView = (PhotoItemView) imagesLayout.getChildAt(0);
				// The cover is compared by url. A new cover gets the selected state, and both
				// selection fields point at it.
				if (mUserPage.album.cover != null && photo.url.equals(mUserPage.album.cover.url)) {
					mUserPage.album.cover = (Photo) mUserPage.album.photos.get(0);
						focusView.setSelectedState(true);
						selectedPhotoItem = focusView;
						mainPhotoItem = selectedPhotoItem;
				}
				focusView.setBackgroundResource(R.drawable.bg_photo_selected);
				photoPager.setCurrentItem(0);
				imageScrollView.scrollTo(photoSize*0,imageScrollView.getScrollY());
				imageNumberMe.setText((photoPager.getCurrentItem() + 1) + "/"
						+ mUserPage.album.photos.size());
			}
			photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Receives the photo's url, which is what onDelete passes, and confirms before the positive
	 * listener acts on it.
	 */
	private void confirmDeletePhoto(final String photoId) {
		new AlertDialog.Builder(this).setTitle("我的照片")
		.setMessage("是否确定删除这张照片?")
		.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this, photoId))
		.setNegativeButton(android.R.string.cancel,new DialogDismissListener(this)).create().show();
	}

	/**
	 * Linear search by url over mUserPage.album.photos. The last match wins, and -1 is returned
	 * when nothing matches or there is no page or album.
	 */
	int indexOfPhoto(Photo photo) {
		int index = -1;
		if(mUserPage != null && mUserPage.album != null){
			for(int i = 0; i < mUserPage.album.photos.size(); i++){
				Photo p = (Photo) mUserPage.album.photos.get(i);
				if(photo.url.equals(p.url)){
					index = i;
				}
			}
		}
		return index;
	}
	
	/**
	 * Requests a page of up to 10 journey entries starting at startIndex. The 10 matches the
	 * threshold in onCreate that enables the "more" footer.
	 */
	void requestJourney(final int startIndex){
		MsgValues request = new MsgValues();
		request.putString("a", "get_journey");
		request.putString("c", "wish");
		
		MsgValues params = new MsgValues();
		params.putInteger("uid", mUserId);
		params.putInteger("offset", startIndex);
		params.putInteger("limit", 10);
		
		request.putMap("p", params);
		MessageQueueService.registerMessageHandler(this, true, request, homeAction);
		MessageQueueService.sendMessage(this, request);
	}

	private void setPhotoPanelState(int status) {
		updatePhotoButtons(status,false);
	}
	/**
	 * Runs only on my page while the photo pager is shown (STATE_COLLAPSED). Each branch first
	 * sets the function button and then calls updatePhotoButtons, which may overwrite it; the last
	 * write wins. A non-cover photo with status 1 therefore ends up with the function button
	 * hidden. With no cover, status -1 hides both buttons.
	 */
	void updateFunctionButton(Photo photo){
		if(isMe && panelState == STATE_COLLAPSED){
			if(mUserPage.album.cover != null && mUserPage.album.cover.url != null){
				if (!photo.url.equals(mUserPage.album.cover.url))
				{
					functionButton.setVisibility(View.VISIBLE);
					updatePhotoButtons(photo.status, false);
				}
				else
				{
					functionButton.setVisibility(View.GONE);
					updatePhotoButtons(photo.status, true);
				}
			}else{
				functionButton.setVisibility(View.VISIBLE);
				updatePhotoButtons(-1, false);
			}
		}else{
			functionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The "isfollow" and "nofollow" tags are what onRelation compares, so they must stay in step
	 * with it.
	 */
	final void updateFollowButton(int isFollow) {
		if (isFollow == 1) {
			relationButton.setTag("isfollow");
			relationButton.setImageResource(R.drawable.icon_cancel);
			relationButton.setBackgroundResource(R.drawable.btn_menu_seletor);
			relationText.setText(getString(R.string.relation_title1));
		} else {
			relationButton.setTag("nofollow");
			relationButton.setImageResource(R.drawable.icon_follow);
			relationButton.setBackgroundResource(R.drawable.btn_menu_yellow_seletor);
			relationText.setText(getString(R.string.relation_title2));
		}
	}

	/**
	 * Refreshes the improve text and completion bar on my page, but only after all three load
	 * flags are cleared. Until the wish, journey and photo replies are all in, it does nothing.
	 */
	final synchronized void refreshCompletionProgress(){
		if(this.isMe){
			if(loadingWish == false && loadingJourney == false && loadingPhotos == false){
				updateImproveText(mUserPage);
			
				degreeOfCompletionText.setText(mUserPage.computeCompleteness(true) +  "%");
				completionProgressBar.setProgress(mUserPage.computeCompleteness(false));}
		}
	}
	
	/**
	 * Switches header buttons for the panel state. On my page, when the pager is shown with more
	 * than one photo, the function button follows the current photo and the strip scrolls to
	 * photoSize times its index (index 3 with 160 px thumbnails scrolls 480 px). The other-user
	 * branch hides or shows the blacklist, back and relation views, keeping the blacklist button
	 * hidden whenever isSuccessCode(mUserId) holds.
	 */
	private void applyViewState(int state){
		if(isMe){
			if(state == STATE_COLLAPSED){
				setButton.setVisibility(View.GONE);
				msgButton.setVisibility(View.GONE);
				if(this.mUserPage != null && this.mUserPage.album != null && this.mUserPage.album.photos != null && this.mUserPage.album.photos.size() > 1){
					updateFunctionButton((Photo) this.mUserPage.album.photos.get(photoPager.getCurrentItem()));
	
					imageScrollView.scrollTo(photoSize*photoPager.getCurrentItem(),imageScrollView.getScrollY());
				}else{
					functionButton.setVisibility(View.GONE);
				}
				photoPagerTopLayout.setVisibility(View.GONE);
			}else{
				setButton.setVisibility(View.VISIBLE);
				if(this.mUserPage != null && UserFull.instanceCount > 0 ){
					msgButton.setVisibility(View.VISIBLE);
				}
				functionButton.setVisibility(View.GONE);
				photoPagerTopLayout.setVisibility(View.VISIBLE);
			}
		}else{
			functionButton.setVisibility(View.GONE);
			if(state == STATE_COLLAPSED){
					pullButton.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				relationLayout.setVisibility(View.GONE);
				photoPagerTopLayout.setVisibility(View.GONE);
			}else{
				if(YuetaApp.getInstance().isSuccessCode(mUserId)){
					pullButton.setVisibility(View.GONE);
				}else{
					pullButton.setVisibility(View.VISIBLE);
				}
				backButton.setVisibility(View.VISIBLE);
				relationLayout.setVisibility(View.VISIBLE);
				photoPagerTopLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Stops the loading spinner and cancels the load task only when none of the three load flags
	 * is still set.
	 */
	final void cancelLoading(){
		if(loadingWish == false && loadingJourney == false && loadingPhotos == false){
			stopLoading();
			if(loadTask != null){loadTask.cancel(true);}
		}
	}
	/**
	 * Marks all three loads as pending and starts the spinner. 360000 degrees over 500000 ms is
	 * 0.72 degrees per ms, or two turns per second, for about eight minutes unless stopLoading
	 * clears it first. NetErrorTask is started at the same time.
	 */
	final void startLoading(){
			loadingAll = true;
			loadingWish = true;
			loadingJourney = true;
			loadingPhotos = true;
			loadingLayout.setVisibility(View.VISIBLE);
			RotateAnimation rotateAnimation = new RotateAnimation(0, 360000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500000);
			rotateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
			loadingBg.startAnimation(rotateAnimation);
			loadTask = new NetErrorTask(this);
			loadTask.execute();
	}
	
	/**
	 * Only loadingAll is reset here. The three per-load flags are left as they are.
	 */
	final void stopLoading(){
		
		loadingAll = false;
		loadingBg.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Finds and sizes the header views. windowRect must already be filled, because the mark
	 * margin, blank scroll and pager height are all derived from its width.
	 */
	private void initHeaderViews(){

		markView = headerView.findViewById(R.id.mark);
		blankSpace = headerView.findViewById(R.id.blankSpace);
		
		imageNumberTa = (TextView) headerView.findViewById(R.id.imageNumberTa);
		imageNumberMe = (TextView) headerView.findViewById(R.id.imageNumberMe);
		deleteButton = (ImageButton) headerView.findViewById(R.id.deletebtn);
		
		photoGap = (int) Utils.convertDimension(activity, TypedValue.COMPLEX_UNIT_DIP, photoGap);
		
		blankScrollY = (int) Utils.convertDimension(activity, TypedValue.COMPLEX_UNIT_DIP, 100) + windowRect.width()/4;
		markTopMargin = windowRect.width()*2/3;
		markLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		markLayoutParams.setMargins(0, markTopMargin, 0, 0);
		markView.setLayoutParams(markLayoutParams);

		// blankSpace is scrolled to the computed offset before the posted updater runs after
		// layout.
		blankSpace.scrollTo(0, blankScrollY);
		blankSpace.post(new BgImageLayoutUpdater(this));
		setPhotoPanelListener(new BlankSpaceListener(this));
		photoPager = (ViewPager) headerView.findViewById(R.id.photoPager);
		// The pager is made square, as tall as the window is wide. photoPagerTopLayout is given
		// the same LayoutParams object, so the two views share one set of parameters.
		RelativeLayout.LayoutParams ppparams = (RelativeLayout.LayoutParams) photoPager.getLayoutParams();
		ppparams.height = windowRect.width();
		photoPager.setLayoutParams(ppparams);
		photoPagerTopLayout = headerView.findViewById(R.id.photoPagerToplayout);
		photoPagerTopLayout.setLayoutParams(ppparams);
		photoPager.setOnPageChangeListener(new PhotoPageChangeListener(this));
		photoPager.setAdapter(photoAdapter);

		ImageView up_icon = (ImageView) headerView.findViewById(R.id.up_icon);
		up_icon.setOnClickListener(new UpIconClickListener(this));

		addPhotoButton = (ImageView) headerView.findViewById(R.id.addPhoto);
		photoPromptText = (TextView) headerView.findViewById(R.id.photo_prompt);

		addPhotoButton.setOnClickListener(new AddPhotoClickListener(this));

		imageScrollView = (HorizontalScrollView) headerView.findViewById(R.id.imageScrollView);

		imagesLayout = (LinearLayout) headerView.findViewById(R.id.imagesLayout);
	}
	
	/**
	 * Looks up the other-user card views. Some are searched in the activity and some in
	 * headerView.
	 */
	private void initTaViews(){
		userIconTa = (IconWidgetBig) findViewById(R.id.user_icon_ta);
		userIconTa.setImageBitmap(Util.getDefaultHeadBitmap(this));
		userAgeTa = (TextView) findViewById(R.id.user_age_ta);
		userConstellationTa=(TextView)findViewById(R.id.user_constellation_ta);
		userNameTa = (TextView) findViewById(R.id.user_name_ta);
		fansTa = (TextView) findViewById(R.id.fans_ta);
		attentionTa = (TextView) findViewById(R.id.attention_ta);
		
		userWishLayoutTa=findViewById(R.id.user_wish_layout_ta);
		userWishVoiceTa=(YueTaPlayer)findViewById(R.id.user_wish_voice_ta);
		userWishVoiceTa.setActivity(this);
		userWishCharacterTa=(TextView)findViewById(R.id.user_wish_character_ta);
		timeDistanceLayout = findViewById(R.id.timeDisance);
		userDistanceTa = (TextView) findViewById(R.id.user_distance);
		userTimeTa = (TextView) findViewById(R.id.user_time);
		jobLayoutTa = findViewById(R.id.job_layout_ta);
		jobProfessionTa = (TextView) findViewById(R.id.job_profession_ta);
		jobTa = (TextView) findViewById(R.id.job_ta);
		
		labelPromptTa = (TextView) findViewById(R.id.label_prompt_ta);
		labelTitleTa = (TextView) findViewById(R.id.label_title_ta);
		labelTableLayoutTa = (TableLayout) headerView.findViewById(R.id.label_tablelayout_ta);
		emptyView = headerView.findViewById(R.id.emptyViewTA);
		
		visitorsLayoutTa = (LinearLayout) headerView.findViewById(R.id.visitors_ta);
		moreVisitorTa = headerView.findViewById(R.id.moreVisitorTa);
	}
	
	/**
	 * Looks up my-page card views. MeasureProgressTask is posted on the progress bar so it runs
	 * after the bar is laid out.
	 */
	private void initMeViews(){
		userIconMe = (IconWidget) findViewById(R.id.user_icon_me);
		userIconMe.setImageBitmap(Util.getDefaultHeadBitmap(this));
		userAgeMe = (TextView) findViewById(R.id.user_age_me);
		userConstellationMe=(TextView)findViewById(R.id.user_constellation_me);
		userNameMe = (TextView) findViewById(R.id.user_name_me);
		fansMe = (TextView) findViewById(R.id.fans_me);
		attentionMe = (TextView) findViewById(R.id.attention_me);
		improvedText = (TextView) findViewById(R.id.improved);
		
		userWishVoiceMe = (YueTaPlayer)findViewById(R.id.user_wish_voice_me);
		userWishVoiceMe.setActivity(this);
		userWishPrompt = (TextView) findViewById(R.id.user_wish_prompt);
		userWishTextMe = (TextView) findViewById(R.id.user_wish_text_me);
		completionProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		degreeOfCompletionText = (TextView) findViewById(R.id.degreeOfCompletion);
		completionProgressBar.post(new MeasureProgressTask(this));
		
		jobLayoutMe = findViewById(R.id.job_layout_me);
		jobProfessionMe = (TextView) findViewById(R.id.job_profession_me);
		jobMe = (TextView) findViewById(R.id.job_me);
		labelTableLayoutMe = (TableLayout) headerView.findViewById(R.id.label_tablelayout_me);
		labelPromptMe = headerView.findViewById(R.id.label_prompt_me);
		
		visitorsPrompt = headerView.findViewById(R.id.visitors_prompt);
		visitorsScrollViewMe = headerView.findViewById(R.id.visitors_ScrollView_me);
		visitorsMe = (LinearLayout) headerView.findViewById(R.id.visitors_me);
		moreVisitorMe = headerView.findViewById(R.id.moreVisitorMe);
		emptyView = headerView.findViewById(R.id.emptyViewME);
	}
	
	/**
	 * Toggles the photo panel unless a slide is running. From the pager state it broadcasts
	 * "PACK_UP", slides the content up and restores the normal page. From the normal page it
	 * broadcasts "EXPANDED" and slides the content down. The panel listener hears onPanelDown or
	 * onPanelUp respectively, and applyViewState follows the new panelState.
	 */
	final void togglePhotoPanel(){
		if (!animating) {
			int location[] = new int[2]; 
			markView.getLocationInWindow(location);
	    	if(panelState == STATE_COLLAPSED){
	    		Intent intent1 = new Intent("PACK_UP");
				activity.sendBroadcast(intent1); 
				animatePanelUp();
				if(panelListener != null){
					panelListener.onPanelDown();
				}
				panelState = STATE_EXPANDED;
				applyViewState(panelState);
	    	}else if(panelState == STATE_EXPANDED){

	    		Intent intent = new Intent("EXPANDED");
				activity.sendBroadcast(intent); 
				// If the mark sits above statusBarHeight plus markTopMargin, the list has been
				// scrolled. Jumping to the top first makes the slide start from the unscrolled
				// header.
				if(location[1] < (statusBarHeight + markTopMargin)){
					listView.setSelection(0);
					listView.invalidate();
				}
				animatePanelDown();
				if(panelListener != null){
					panelListener.onPanelUp();
				}
				panelState = STATE_COLLAPSED;
				applyViewState(panelState);
	    	}
		}
	}
	
	final boolean isPhotoListEmpty(){
		boolean listEmpty = (mUserPage == null || mUserPage.album == null || mUserPage.album.photos.size() == 0);
		return listEmpty;
	}
	


	/**
	 * Re-sends an album upload for an existing photo. The local file is copied into BitmapCache
	 * under the future remote URL, so the image shows without a download. "n" carries the photo's
	 * stored timestamp, which uploadPhotoPath set from the original request sequence. Returns the
	 * remote URL.
	 */
	public String uploadPhoto(Photo photo){
		MsgValues request = new MsgValues();
		request.putString("a", "addPhoto");
		request.putString("c", "album");
		MsgValues map = new MsgValues();
		UploadFile f = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid(), photo.url, FileCategory.Album);
		request.addFile(f);
		FileInputStream f1 = null;
		try {
			f1 = new FileInputStream(photo.url);
			BitmapCache.saveStream(f.getUrl(), f1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		map.putString("url", f.getUrl());
		map.putInteger("uid", mUserId);
	
		request.putMap("p", map);
		request.putLong("n", photo.timestamp);
		
		MessageQueueService.registerMessageHandler(this, true, request, "com.taldatec.yueta.reupload.action.todata");
		MessageQueueService.sendMessage(this, request);
		new FavoriteStatusTask(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, request.getSequence());
		return f.getUrl();
	}
	/**
	 * Starts a new album upload from a local path. A status-2 Photo keyed by the request sequence
	 * is written to the database. A second status-2 Photo is put at the front of the strip. When
	 * this is the first photo, completion is refreshed at once. Returns the remote URL. Status 2
	 * makes updatePhotoButtons hide both buttons while the upload runs.
	 */
	public String uploadPhotoPath(String url){
		MsgValues request = new MsgValues();
		request.putString("a", "addPhoto");
		request.putString("c", "album");
		MsgValues map = new MsgValues();
		UploadFile f = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid(), url, FileCategory.Album);
		request.addFile(f);
	
		FileInputStream f1 = null;
		try {
			f1 = new FileInputStream(url);
			BitmapCache.saveStream(f.getUrl(), f1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		map.putString("url", f.getUrl());
		map.putInteger("uid", mUserId);
	
		request.putMap("p", map);
		Photo photo = Photo.fromUrl(url); 
		photo.status = 2;
		photo.url = url;
		photo.thumbUrl = url;
		photo.timestamp = request.getSequence();
		databaseHelper.insertPhoto(databaseHelper.getReadableDatabase(), photo);
		final Photo newPhoto = Photo.fromUrl(url);
		newPhoto.status = 2;
		newPhoto.timestamp = request.getSequence();
		// Captured before addPhotoToList changes the album, so the first photo can be detected.
		boolean tmpFlag = (mUserPage.album == null || mUserPage.album.photos.size() == 0);
		addPhotoToList(newPhoto);
		photoAdapter.notifyDataSetChanged();
		photoPager.setCurrentItem(0);
		if(tmpFlag){
			updateImproveText(mUserPage);
			degreeOfCompletionText.setText(mUserPage.computeCompleteness(true)+ "%");
			completionProgressBar.setProgress(mUserPage.computeCompleteness(false));
		}
		MessageQueueService.registerMessageHandler(this, true, request, "com.taldatec.yueta.reupload.action.todata");
		MessageQueueService.sendMessage(this, request);
		new FavoriteCancelTask(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, request.getSequence());
		return f.getUrl();
	}
	
	/**
	 * Every page listens for homeAction and the panel broadcast. Send-wish, re-upload, list
	 * refresh and system-message actions are added only on my page. onDestroy unregisters this
	 * receiver.
	 */
	public void registerReceivers(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(homeAction);
		
		if(isMe){
		intentFilter.addAction("com.taldatec.yueta.sendwish.action.toui");
		intentFilter.addAction("com.taldatec.yueta.sendwish.action.write.todb");
		intentFilter.addAction("REFRESH_LIST");
		
		intentFilter.addAction("com.taldatec.yueta.action.system_message_updated");
		intentFilter.addAction("com.taldatec.yueta.reupload.action.write.todb");
		}
		intentFilter.addAction("com.taldatec.yueta.hom.expanded");
		actionReceiver = new HomeActionReceiver(this);
		registerReceiver(actionReceiver, intentFilter);
	}
	
	/**
	 * Sends add_follow. NetworkErrorTask is given the request's "n" value.
	 */
	public void addFollow(int uid) {
		// Builds an add_follow request from the login uid to the target uid. The reply is
		// registered under homeAction.
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "add_follow");
		msgValues.putString("c", "relation");
		MsgValues m = new MsgValues();
		m.putInteger("uid", YuetaApp.getInstance().getLoginUid());
		m.putInteger("f_uid", uid);
		msgValues.putMap("p", m);
		MessageQueueService.registerMessageHandler(this, true, msgValues, homeAction);
		MessageQueueService.sendMessage(this, msgValues);
		addFollowTask = new NetworkErrorTask(this);
		addFollowTask.execute(msgValues.getLongValue("n"));
	}
	
	public void setPhotoPanelListener(PhotoPanelListener listener) {
		this.panelListener = listener;
	}

	/**
	 * Sets isMe and shows the button set for that kind of page, then looks up that page's card
	 * views. It must run after the header and title-bar views are found, because it touches them
	 * directly. On another user's page the blacklist button stays hidden whenever
	 * isSuccessCode(mUserId) holds.
	 */
	public void setWhoseProfile(boolean me) {
		isMe = me;
		if (me) {
			imageNumberTa.setVisibility(View.GONE);
			imageNumberMe.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			addPhotoButton.setVisibility(View.VISIBLE);
			relationLayout.setVisibility(View.GONE);
			addDegreeOfCompletionText.post(new HideMoreViewTask(this));
			photoPromptText.setVisibility(View.VISIBLE);
			setButton.setVisibility(View.VISIBLE);
			pullButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			contentLayoutMe.setVisibility(View.VISIBLE);
			contentLayoutTa.setVisibility(View.GONE);
			initMeViews();
		} else {
			imageNumberTa.setVisibility(View.VISIBLE);
			imageNumberMe.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			addPhotoButton.setVisibility(View.GONE);
			relationPromptText.setVisibility(View.GONE);
			addDegreeOfCompletionText.setVisibility(View.GONE);
			photoPromptText.setVisibility(View.GONE);
			setButton.setVisibility(View.GONE);
			msgButton.setVisibility(View.GONE);
			if (YuetaApp.getInstance().isSuccessCode(mUserId)) {
				pullButton.setVisibility(View.GONE);
			} else {
				pullButton.setVisibility(View.VISIBLE);
			}
			backButton.setVisibility(View.VISIBLE);
			contentLayoutMe.setVisibility(View.GONE);
			contentLayoutTa.setVisibility(View.VISIBLE);
			initTaViews();
		}
	}
	
	/**
	 * Requests the page index for mUserId together with the current position. GeoPoint stores
	 * microdegrees, so dividing by 1e6 gives degrees; for example, 31500000 becomes 31.5. When
	 * there is no fix, a fixed coordinate pair is sent instead.
	 */
	public void requestHomeIndex(){
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "index");
		msgValues.putString("c", "page");
		MsgValues loginInfo = new MsgValues();

		loginInfo.putInteger("uid", mUserId);
		GeoPoint origin = YuetaApp.getInstance().getMapClient().getGeoPoint();
		if(origin == null){
			loginInfo.putDouble("latitude", 31.744359);
			loginInfo.putDouble("longitude", 104.043469);
		}else{
			loginInfo.putDouble("latitude", origin.getLatitudeE6()/1e6);
			loginInfo.putDouble("longitude", origin.getLongitudeE6()/1e6);
		}
		msgValues.putMap("p", loginInfo);
		MessageQueueService.registerMessageHandler(this, true, msgValues, homeAction);
		MessageQueueService.sendMessage(this, msgValues);
	}
	
	/**
	 * Accounts for which isSuccessCode returns true are refused with a toast and no request.
	 * Otherwise a del_follow request is sent under homeAction.
	 */
	public void cancelFollow(int targetUserId) {
		if(YuetaApp.getInstance().isSuccessCode(targetUserId)){
			Toast.makeText(this, "抱歉, 悠悠团队不能取消关注", Toast.LENGTH_SHORT).show();
			return;
		}
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "del_follow");
		msgValues.putString("c", "relation");
		MsgValues m = new MsgValues();
		m.putInteger("uid", YuetaApp.getInstance().getLoginUid());
		m.putInteger("f_uid", targetUserId);
		msgValues.putMap("p", m);
		MessageQueueService.registerMessageHandler(this, true, msgValues, homeAction);
		MessageQueueService.sendMessage(this, msgValues);
	}


	/**
	 * Puts a new photo at index 0 of both the album and the strip, and moves the selection to it.
	 * When the album was empty, the strip is cleared and the photo becomes the cover;
	 * createPhotoItem then also marks it as mainPhotoItem, because the album size is 1. A null
	 * photo is ignored. mUserPage must not be null.
	 */
	public void addPhotoToList(Photo newPhoto){
		if(newPhoto == null){return;}
		
		photoPromptText.setVisibility(View.GONE);
		if(mUserPage.album == null){
			mUserPage.album = new PhotoAlbum();
		}
		if(mUserPage.album.photos == null || mUserPage.album.photos.size() == 0){
			imagesLayout.removeAllViews();
			mUserPage.album.cover = newPhoto;
		}
		mUserPage.album.photos.add(0,newPhoto);
		
		LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(photoSize, photoSize);
		PhotoItemView newItem = createPhotoItem(mUserPage.album.photos.size() == 1,newPhoto,true);
		if(selectedPhotoItem != null){
			selectedPhotoItem.setBackgroundResource(R.drawable.bg_photo_default);
		}
		newItem.setBackgroundResource(R.drawable.bg_photo_selected);
		selectedPhotoItem = newItem;
		if(imagesLayout.getChildCount() == 0){
			imagesLayout.addView(newItem, tmpParams);
		}else{
			imagesLayout.addView(newItem, 0, tmpParams);
		}
		// The counter always reads "1/total", because the new photo sits at position 0.
		if(photoPager != null){
			setPhotoPanelState(newPhoto.status);
			imageNumberMe.setText("1/" + mUserPage.album.photos.size());
			functionButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends deletePhoto for mUserId with the photo url. The reply arrives under homeAction.
	 */
	public void deletePhoto(String url){
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "deletePhoto");
		msgValues.putString("c", "album");
		MsgValues m = new MsgValues();
		m.putInteger("uid", mUserId);
		m.putString("url", url);
		msgValues.putMap("p", m);
		MessageQueueService.registerMessageHandler(this, true, msgValues, homeAction);
		MessageQueueService.sendMessage(this, msgValues);
	}

	/**
	 * Requests the album for mUserId. The reply arrives under homeAction.
	 */
	public void requestPhotos(){
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "getPhotos");
		msgValues.putString("c", "album");
		MsgValues map = new MsgValues();
		map.putInteger("uid", mUserId);
		msgValues.putMap("p", map);
		MessageQueueService.registerMessageHandler(this, true, msgValues, homeAction);
		MessageQueueService.sendMessage(this, msgValues);
	}
	
	/**
	 * Shows the blocking message, then sends add_black from the login uid. The blacklist task
	 * watches the request's "n" value.
	 */
	public void addToBlacklist(int uuid) {
		loadingDialog.showMessage("拉黑中...");
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "add_black");
		msgValues.putString("c", "relation");
		MsgValues m = new MsgValues();
		m.putInteger("uid", YuetaApp.getInstance().getLoginUid());
		m.putInteger("f_uid", uuid);
		msgValues.putMap("p", m);
		MessageQueueService.registerMessageHandler(this, true, msgValues, homeAction);
		MessageQueueService.sendMessage(this, msgValues);
		blackListTask = new NetworkErrorDismissTask(this);
		blackListTask.execute(msgValues.getLongValue("n"));
	}

	/**
	 * Slides the content down by window height minus status bar minus two thirds of the width. For
	 * a 1080x1920 window with a 50 px bar that is 1920 - 50 - 720 = 1150 px. fillAfter keeps the
	 * content there once the 600 ms run ends.
	 */
	public void animatePanelDown(){
		Util.logError("", "onDownAnimation");
		final int topMargin = ((RelativeLayout.LayoutParams)markView.getLayoutParams()).topMargin;
		slideDownAnimation = new TranslateAnimation(0, 0.0f, 0, windowRect.height() - statusBarHeight - windowRect.width()*2/3);       
		
		slideDownAnimation.setDuration(600);    //执行时间
		slideDownAnimation.setInterpolator(AnimationUtils.loadInterpolator(
				activity, android.R.anim.accelerate_interpolator));
		slideDownAnimation.setFillAfter(true);
		slideDownAnimation.setAnimationListener(new AnimationStateListener(this));
		if(isMe){
			contentLayoutMe.setAnimation(slideDownAnimation);}
		else{
			contentLayoutTa.setAnimation(slideDownAnimation);
		}
		slideDownAnimation.start();
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the photo panel is expanded, touches go to the blank space view
		if(panelState == STATE_COLLAPSED){
			return this.blankSpace.dispatchTouchEvent(ev);
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * The reverse of animatePanelDown. It starts one pixel short of the same offset and ends at 0.
	 */
	public void animatePanelUp(){
		
		Util.logError("", "onUpAnimation:" + (windowRect.height() - statusBarHeight - windowRect.width()/2) + "oYDelta:" + (markTopMargin - blankScrollY));
		slideUpAnimation = new TranslateAnimation(0, 0.0f, windowRect.height()
				- statusBarHeight - windowRect.width()*2/3 - 1, 0);       
		slideUpAnimation.setInterpolator(AnimationUtils.loadInterpolator(
				activity, android.R.anim.accelerate_interpolator));
		
		slideUpAnimation.setDuration(600);  //执行时间
		slideUpAnimation.setFillAfter(true);
		slideUpAnimation.setAnimationListener(new AnimationStateLogListener(this));
		if(isMe){
			contentLayoutMe.setAnimation(slideUpAnimation);
		}
		else{
		contentLayoutTa.setAnimation(slideUpAnimation);
		}
		slideUpAnimation.start();
	}
	
	/**
	 * Builds a user update with a new head image. pickedUri must be set first, which the
	 * request-code-21 handler does. mUserPage.headImg and headImageUrl take the remote URL before
	 * any reply arrives.
	 */
	public String uploadHeadImage(){
		MsgValues request = new MsgValues();
		request.putString("a", "update");
		request.putString("c", "user");
		
		String imagePath = Utils.getFilePathFromUri(this, pickedUri);
		UploadFile imageFile = OssUploader.newRequest(YuetaApp.getInstance().getLoginUid() ,imagePath, FileCategory.Avastar);  
		request.addFile(imageFile);
		headImageUrl = imageFile.getUrl();
		MsgValues map = new MsgValues();
		
		map.putInteger("uid", mUserPage.uid);
		map.putString("head_img", imageFile.getUrl());
		mUserPage.headImg = imageFile.getUrl();
	
		request.putMap("p", map);
		MessageQueueService.registerMessageHandler(this, true, request, homeAction);
		MessageQueueService.sendMessage(this, request);
		return imageFile.getUrl();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 1003 comes from the options screen (onSet). An OK result there opens the login screen
		// and finishes this activity.
		if(requestCode == 1003 && resultCode == Activity.RESULT_OK)  {  
			Intent intent =new Intent();
			intent.setClass(this,UserShowLoginActivity.class);
			this.startActivity(intent);
			finish();
		}
		try {
			// Blocks the UI thread for 200 ms before any result is handled.
			Thread.sleep(200);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		// -1 is Activity.RESULT_OK, so every branch below runs only for successful results.
		if (resultCode == -1) {
			
		// 1000, 1001 and 1002 come from the info, label and synopsis editors, and each returns an
		// edited UserFull. A non-zero difference is shown as a bubble; a gain of 15 reads "+15%"
		// and a loss of 5 reads "-5%". The returned page then replaces mUserPage.
		if (requestCode == 1000 || requestCode == 1001 || requestCode == 1002){
			UserFull up = (UserFull) data.getSerializableExtra("mUserPage");
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.bubble);
			int newValue = up.computeCompleteness(true) - mUserPage.computeCompleteness(false);
			if(newValue != 0){
			addDegreeOfCompletionText.setText((newValue>0?("+"+newValue):newValue) +  "%");
			
			addDegreeOfCompletionText.setAnimation(animation);
			animation.setAnimationListener(new AnimationVisibilityListener(this));
			CompletionAnimationThread animationThread = new CompletionAnimationThread(this,mUserPage.computeCompleteness(false),up.computeCompleteness(false));
			animationThread.start();
			}
			mUserPage = up;
			updateImproveText(mUserPage);
		}
		// After an info edit, only the birthday, name and job views are redrawn, using the same
		// rules as updateUserInfo.
		if (requestCode == 1000){
			if(mUserPage.birthMonth >= 0 || mUserPage.birthDay >= 0){
				userConstellationMe.setText(Utils.getConstellation(mUserPage.birthMonth, mUserPage.birthDay));
			}
			if(mUserPage.birthDay >= 0 &&  mUserPage.birthMonth >= 0 && mUserPage.birthYear >= 0){
				userAgeMe.setText(Utils.getAgeText(mUserPage.birthYear,mUserPage.birthMonth - 1, mUserPage.birthDay) + "岁");}
			if(mUserPage.nick != null){
				userNameMe.setText(mUserPage.nick);
			}
			if(mUserPage.industries != null && mUserPage.industries.length() > 0 && mUserPage.job != null && mUserPage.job.length() > 0){
				Util.logError("", "mUserPage.industrys:" + mUserPage.industries + " "+ mUserPage.job);
				jobLayoutMe.setVisibility(View.VISIBLE);
				jobProfessionMe.setText(IndustryManager.getInstance(this).getChineseName(mUserPage.industries));
				int icon = IndustryManager.getInstance(this).getIcon(mUserPage.industries);
				if(icon > 0){
					jobProfessionMe.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				}
				jobMe.setText(mUserPage.job);
			}else{
				jobLayoutMe.setVisibility(View.GONE);
			}
			
		} else if (requestCode == 1001) {
			// After a label edit, the label table is rebuilt with the same four-per-row layout as
			// updateUserInfo.
			if (labelRowsMe != null && labelRowsMe.length > 0) {
				for (int i = 0; i < labelRowsMe.length; i++) {
					labelTableLayoutMe.removeView(labelRowsMe[i]);
				}
			}
			
			if(mUserPage.tag != null && mUserPage.tag.length() > 0){
				labelPromptMe.setVisibility(View.GONE);
			  	String[] t = mUserPage.tag.split("\\|");
				int rowNum = 0;
				if(t.length % 4 == 0){
					rowNum = t.length / 4;
				}else{
					rowNum = t.length / 4 + 1;
				}
				Util.logError("","t.length:" + t.length + " rowNum:" + rowNum);
				if(rowNum <= 0){
					labelPromptMe.setVisibility(View.VISIBLE);
				}else{
				labelRowsMe = new TableRow[rowNum];
				for (int i = 0; i < rowNum; i++) {
					labelRowsMe[i] = (TableRow) LayoutInflater.from(activity).inflate(R.layout.yueta_home_head_tablerow, null);
					labelTableLayoutMe.addView(labelRowsMe[i]);
					for (int j = 0; j < 4; j++) {
						if(i*4+j < t.length){
							TextView textView = (TextView) labelRowsMe[i].findViewById(R.id.label_item1 + j);
							textView.setText(t[i*4+j]);
						}else{
							labelRowsMe[i].findViewById(R.id.label_item1+j).setVisibility(View.INVISIBLE);
						}
					}
				}}
			}else{
				labelPromptMe.setVisibility(View.VISIBLE);
			}
		}else if (requestCode == 1002){
			// After a synopsis edit, the intro view is chosen by introType, as in updateUserInfo.
			if(mUserPage.introType > 0){
				if(mUserPage.introType == 1){
					userWishTextMe.setVisibility(View.VISIBLE);
					userWishPrompt.setVisibility(View.GONE);
					userWishVoiceMe.setVisibility(View.GONE);
					userWishTextMe.setText(mUserPage.introContent);
				}else{
					userWishTextMe.setVisibility(View.GONE);
					userWishPrompt.setVisibility(View.GONE);
					userWishVoiceMe.setVisibility(View.VISIBLE);
					setupVoicePlayer(userWishVoiceMe);
				}
			}else{
				userWishTextMe.setVisibility(View.GONE);
				userWishPrompt.setVisibility(View.VISIBLE);
				userWishVoiceMe.setVisibility(View.GONE);
			}
			

		}else if (requestCode == 18 || requestCode == 20) {
			photoPicker.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 17 || requestCode == 19) {
			photoCapture.onActivityResult(requestCode, resultCode, data);
		}else if (requestCode == 21){
			pickedUri = (Uri) data.getParcelableExtra("Uri");
			Bitmap bitmap;
			InputStream pickedStream = null;
			try {
				pickedStream = getContentResolver().openInputStream(pickedUri);
				bitmap = BitmapFactory.decodeStream(pickedStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap = null;
			} finally {
				if (pickedStream != null) {
					try {
						pickedStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(bitmap == null){
				Toast.makeText(this, "读取图片失败，请重新再试", 2000).show();
				return;
			}
			String uploadedUrl;
			if(photoKind == PhotoKind.HEAND){
				userIconMe.setImageBitmap(IconWidget.makeRoundBitmap(bitmap));
				photoKind = PhotoKind.NON;
				uploadedUrl = uploadHeadImage();
			}else if(photoKind == PhotoKind.PHOTO){
				uploadedUrl = uploadPhotoPath(Utils.getFilePathFromUri(this, pickedUri));
				photoKind = PhotoKind.NON;
			}else{
				uploadedUrl = null;
			}
			if(uploadedUrl != null && uploadedUrl.length() > 0){
				BitmapCache.putBitmap(uploadedUrl, bitmap);
			}
		}else if (requestCode == 1004){
			boolean deleted = data.getBooleanExtra("com.taldatec.yueta.wishdetail.isdeleted", false);
			if(deleted){
				int delWishId = data.getIntExtra("com.taldatec.yueta.wishdetail.wishid",-1);
				mUserPage.removeWish(delWishId);
				adapter.setListItems(mUserPage.wishes);
				adapter.notifyDataSetChanged();
				if(adapter.getCount() == 0){
					emptyView.setVisibility(View.VISIBLE);
					if(isMe){
						updateImproveText(mUserPage);
						degreeOfCompletionText.setText(mUserPage.computeCompleteness(true) +  "%");
						completionProgressBar.setProgress(mUserPage.computeCompleteness(false));
					}
				}
			}
		}else if(requestCode == 1005){
			Intent intentSetUs = new Intent("com.taldatec.yueta.action.system_message_updated");
			sendBroadcast(intentSetUs); 
		}
		super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCancel(View view) {
		finish();
	}
	
	
	/**
	 * Opens chat only for a positive uid, passing a Message2 contact built from the current page.
	 * Sex 1 maps to Male and any other value to Female.
	 */
	public void onChat(View view) {
		if(mUserId > 0){
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("com.taldatec.yueta.key.to_uid", mUserId);
			intent.putExtra("com.taldatec.yueta.key.is_friend", mUserPage.isFriend == 1);
			Message2 contact = new Message2();
			contact.setDistance(mUserPage.distance);
			contact.setHasResponse(ReadStatus.NotRead);
			contact.setHeaderImg(mUserPage.headImg);
			contact.setNick(mUserPage.nick);
			contact.setOwner(YuetaApp.getInstance().getLoginUid());
			contact.setSex(mUserPage.sex == 1 ? Gender.Male : Gender.Female);
			contact.setUid(mUserPage.uid);
			contact.setFriend(mUserPage.isFriend == 1);
			intent.putExtra("com.taldatec.yueta.key.contact", contact);
			startActivity(intent);
		}
	}

	/**
	 * Setup order matters. windowRect is read before initHeaderViews, the header is inflated
	 * before the content view is set and added to the list, and setWhoseProfile runs before the
	 * adapter is attached. A negative mUserId, such as a missing "uuid" extra, stops setup after
	 * the title-bar views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
		Util.logError("", "Environment.getExternalStorageDirectory():" + Environment.getExternalStorageDirectory());
		callModeManager = CallModeManager.getInstance(this);
		activity = this;
		loadingDialog = new LoadingDialog(this);
		photoSize = (int) Utils.convertDimension(activity, TypedValue.COMPLEX_UNIT_DIP, photoSize);
		LayoutInflater inflater = LayoutInflater.from(this);
		headerView = (LinearLayout) inflater.inflate(R.layout.yueta_home_head,null);
		footerView = inflater.inflate(R.layout.yueta_home_footer,null);
		loadMoreText = (TextView) footerView.findViewById(R.id.loadMore);
		
		loadingLayout = headerView.findViewById(R.id.loadingLayout);
		loadingBg = headerView.findViewById(R.id.loadingbg);
		contentLayoutTa = headerView.findViewById(R.id.headcontentLayoutTa);
		contentLayoutMe = headerView.findViewById(R.id.headcontentLayoutMe);

		functionButton = headerView.findViewById(R.id.functionbtn);
		functionButton.setVisibility(View.GONE);
		initHeaderViews();
		
		this.setContentView(R.layout.yueta_home_list);

		listView = (ListView) findViewById(R.id.refreshlistview);
		
		popupView = inflater.inflate(R.layout.yueta_home_popup_view,null);
		maxImageView = (ImageView) popupView.findViewById(R.id.maxImage);
		popupLoadingLayout =  popupView.findViewById(R.id.loadinglayout);
		
		setButton = findViewById(R.id.set);
		msgButton = (Button) findViewById(R.id.msg);
		pullButton = findViewById(R.id.pullb);
		backButton = findViewById(R.id.back);
		
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		this.addDegreeOfCompletionText = (TextView) findViewById(R.id.addDegreeOfCompletion);
		
		relationLayout = findViewById(R.id.relationLayout);
		relationText = (TextView) findViewById(R.id.relationText);
		relationButton = (ImageButton) findViewById(R.id.relationBtn);
		relationPromptText = (TextView) findViewById(R.id.relationPrompt);
		isMe = getIntent().getBooleanExtra("isME", true);
		if(isMe){
			mUserId = YuetaApp.getInstance().getLoginUid();
		}else{
			mUserId = getIntent().getIntExtra("uuid",-1);
		}
		if(mUserId >= 0){
			
			if(mUserId == YuetaApp.getInstance().getLoginUid()){
				isMe = true;
			}
			setWhoseProfile(isMe);
			adapter = new HomeAdapter(this);
			listView.setAdapter(adapter);
				
			listView.setOnItemClickListener(new WishItemClickListener(this));
			databaseHelper = YuetaDatabaseHelper.getInstance(this);
			if(isMe == true && savedInstanceState != null){
				mUserPage = (UserFull) savedInstanceState.getSerializable("mUserPage");
			}
			// The database copy is read here and assigned to mUserPage.
			mUserPage = databaseHelper.getUserPage(mUserId);
			if(mUserPage != null){
				Util.logError("","mUserPage homeWishListString:" + mUserPage.extraInfo);
				Util.logError("","mUserPage album:" + mUserPage.description);
				UserFull.instanceCount = databaseHelper.countSystemMessages();
				// extraInfo is JSON whose "data" list becomes the page's wishes. A parse failure
				// is logged and leaves the wish list as it was.
				if(mUserPage.extraInfo!= null && mUserPage.extraInfo.length() > 0){
					MsgValues msgValues = null;
					try {
						msgValues = MsgValues.fromJson(new JSONObject(mUserPage.extraInfo));
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					if(msgValues != null){
						ArrayList retWishList = msgValues.getList("data");
						WishSummary ws = null;
						if(retWishList != null){
							for(int i = 0; i < retWishList.size(); i++){
								ws =WishSummary.parse((MsgValues) retWishList.get(i));
								mUserPage.wishes.add(ws);
							}
						}
					}
					
				}
				
				// description is JSON whose "data" map becomes the album.
				if(mUserPage.description != null && mUserPage.description.length() > 0){
					MsgValues msgValues = null;
					try {
						msgValues = MsgValues.fromJson(new JSONObject(mUserPage.description));
					} catch (JSONException e1) {
						
						e1.printStackTrace();
					}
					mUserPage.album = PhotoAlbum.parse(msgValues.getMap("data"));
				}
				
				updateUserInfo(mUserPage);
				if(isMe){
					unsentWishes = (ArrayList) databaseHelper.getUnsentWishSends();
					adapter.setItems(mUserPage.wishes, unsentWishes);
				}else{
					adapter.setListItems(mUserPage.wishes);
				}
				
				// Ten or more cached items enable the "more" footer tag that onScrollStateChanged
				// checks, matching the page size of 10 in requestJourney.
				if(adapter.getCount() > 0){
					emptyView.setVisibility(View.GONE);
					if(adapter.getCount() >= 10){
						loadMoreText.setText("更多");
						loadMoreText.setTag("moredata");
					}
				}
				if(mUserPage.description != null && mUserPage.description.length() > 0){
					
					if(isMe){
						// On my page, failed uploads (status 1) from the database are put in front
						// of the server album.
						List errorPhotos = databaseHelper.getPhotosByStatus(1);
						if(errorPhotos!= null){
							for(int i = 0; i < errorPhotos.size(); i++){
								mUserPage.album.photos.add(0, errorPhotos.get(i));
							}
						}
					}
					
					updatePhotoList(mUserPage.album);
				}
			}else{
				// With no cached page, an empty UserFull is used so later code has a page to fill,
				// and only the message badge is set.
				mUserPage = new UserFull();
				UserFull.instanceCount = databaseHelper.countSystemMessages();
				if(isMe && UserFull.instanceCount> 0){
						msgButton.setText(""+UserFull.instanceCount);
					msgButton.setVisibility(View.VISIBLE);
				}else{
					msgButton.setVisibility(View.GONE);
				}
			}
			maxImagePopup = new PopupWindow(popupView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			registerReceivers();
			// Network loading is skipped only when my page is restored from saved state. Other
			// users' pages always reload.
			if(isMe == false || savedInstanceState == null){
				startLoading();
				requestHomeIndex();
				requestPhotos();
				requestJourney(pageOffset);
			}
			photoPicker = new PhotoPicker(this);
			photoCapture = new PhotoCapture(this);
			
			// Restores the pending image URI and photoKind. An album pick reopens the photo panel
			// and uses the 640 settings. Any other kind uses the head-image settings, matching
			// onHeaderImage's 640, 640, 82, 82.
			if(isMe == true && savedInstanceState != null){
				String p = savedInstanceState.getString("imageUri");
				if(p != null && p.length() > 0){
					photoCapture.setPhotoUri(p);
					photoPicker.setImageUri(p);
				}
				photoKind = (PhotoKind) savedInstanceState.getSerializable("imageUse");

				if(photoKind == PhotoKind.PHOTO){
					this.panelState = STATE_EXPANDED;
					togglePhotoPanel();
					photoPicker.configureCrop(this, 0,
							false, 640, 640, 640, 640);
					photoCapture.setTargetSize(this, 0,
							640, 640, 640, 640);
				}else{
					photoPicker.configureCrop(this, 0,
							false, 640, 640, 82, 82);
					photoCapture.setTargetSize(this, 0,
							640, 640, 82, 82);
				}
		}}
	}
	
	/**
	 * Acts on the photo shown in the pager. Status 0 asks to confirm deletion by url, status 1
	 * offers the resend dialog, and any other status, such as an upload in progress, does nothing.
	 */
	public void onDelete(View view) {
		if(mUserPage != null && mUserPage.album != null){
			int currentItem = photoPager.getCurrentItem();
			final Photo photo = (Photo) mUserPage.album.photos.get(currentItem);
			Util.logError("","photo.send_status:" + photo.status + " :" + photo.timestamp);
			if (photo != null && photo.status == 0) {
				confirmDeletePhoto(photo.url);
			}else if(photo != null && photo.status == 1){
				showPhotoResendDialog(photo, currentItem);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(actionReceiver != null){
			unregisterReceiver(actionReceiver);
		}
		super.onDestroy();
	}

	public void onEdLabel(View view) {
		Intent intent = new Intent();
		intent.setClass(this, UserEdLabelActivity.class);
		intent.putExtra("mUserPage", mUserPage);
		startActivityForResult(intent, 1001);
	}

	public void onEdUserInfo(View view) {
		Intent intent = new Intent();
		intent.setClass(this, UserEdActivity.class);
		intent.putExtra("mUserPage", mUserPage);
		startActivityForResult(intent, 1000);
	}

	/**
	 * Sends setCover for the photo now shown in the pager and shows a blocking message.
	 * SetCoverTask watches the request's "n" value.
	 */
	public void onFunction(View view) {
		loadingDialog.showMessage("设置封面中...");
		MsgValues msgValues = new MsgValues();
		msgValues.putString("a", "setCover");
		msgValues.putString("c", "album");
		MsgValues m = new MsgValues();
		m.putInteger("uid", YuetaApp.getInstance().getLoginUid());
		m.putString("url", ((Photo)mUserPage.album.photos.get(photoPager.getCurrentItem())).url);
		msgValues.putMap("p", m);
		MessageQueueService.registerMessageHandler(this, true, msgValues, homeAction);
		MessageQueueService.sendMessage(this, msgValues);
		setCoverTask = new SetCoverTask(this);
		setCoverTask.execute(msgValues.getLongValue("n"));
	}

	/**
	 * Marks the next picked image as a head image before opening the source dialog.
	 */
	public void onHeaderImage(View view){
		photoKind =PhotoKind.HEAND;
		showPhotoSourceDialog(640,640,82,82);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the photo panel when it is open, and only otherwise leaves the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && this.panelState == STATE_COLLAPSED) {
			this.togglePhotoPanel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onMSG(View view) {
		Intent intent = new Intent();
		intent.setClass(this, SystemMessageActivity.class);
		startActivityForResult(intent, 1005);
	}



	/**
	 * Opens the full-image popup unless it is already showing. When the tapped view carries a
	 * WishSummary, the cached thumbnail and the wish go to the push-out animation listener. The
	 * popup is shown even without a tag.
	 */
	public void onMaxImage(View view) {
		Util.logError("","onMaxImage");
		WishSummary  tagWish = (WishSummary) view.getTag();
		if (!maxImagePopup.isShowing()) {
			if(tagWish != null){
				Util.logError("","onMaxImage:" + tagWish.wishId);
				Bitmap b = BitmapCache.getBitmap(tagWish.thumbnailUrl);
				Animation xx = AnimationUtils.loadAnimation(this, R.anim.push_out);
				xx.setAnimationListener(new PhotoAnimationListener(this, b, tagWish));
				maxImageView.startAnimation(xx);
			}
			maxImagePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	public void onMaxImagePushIn(View view) {
		if(maxImagePopup != null && maxImagePopup.isShowing()){
			maxImagePopup.dismiss();
		}
	}

	public void onMoreVisitorMe(View view){
		if(mUserPage.uid > 0){

			VisitorsActivity.start(this, mUserPage.uid);
		}
	}
	public void onMoreVisitorTa(View view){
		if(mUserPage.uid > 0){
			VisitorsActivity.start(this, mUserPage.uid);
		}
	}

	/**
	 * Stops proximity listening and any wish playback when the page leaves the foreground.
	 */
	@Override
	protected void onPause() {
		callModeManager.setListening(false);

		adapter.playbackManager.stop();	
		com.googlecode.androidilbc.d.a().j();
		super.onPause();
	}

	/**
	 * Accounts for which isSuccessCode returns true are refused with a toast. Otherwise the user
	 * must confirm before the positive listener acts.
	 */
	public void onPullB(View view) {
		if(YuetaApp.getInstance().isSuccessCode(mUserId)){
			Toast.makeText(this, "抱歉, 悠悠团队不能被拉黑", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要拉黑此用户吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认拉黑",
				new ConfirmDialogClickListener(this));
		builder.setNegativeButton("取消",new DismissDialogClickListener(this));

		builder.create().show();
	}

	/**
	 * Chooses unfollow or follow from the tag that updateFollowButton set. A missing tag or a
	 * non-positive uid does nothing.
	 */
	public void onRelation(View view) {
		if (mUserId > 0) {
			Object tag1 = view.getTag();
			if(tag1 != null){
				String followTag = tag1.toString();
				if (followTag.equals("isfollow")) {
					cancelFollow(mUserId);
				} else if (followTag.equals("nofollow")) {
					addFollow(mUserId);
				}
			}
		}
	}
	

	@Override
	protected void onResume() {
		// Listening is turned on only when the speaker setting is off, and turned off otherwise.
		if (NotificationSettings.isSpeakerOn(activity)){
			callModeManager.setListening(false);
		} else {
			callModeManager.setListening(true);
		}
		super.onResume();
	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is saved only on my page. Both URIs use the "imageUri" key, so when both are
		// present the picker's URI, written second, is the one kept.
		if(isMe){
		if(photoCapture.getPhotoUri() != null && photoCapture.getPhotoUri().toString().length() > 0){
			outState.putString("imageUri",photoCapture.getPhotoUri().toString());
		}
		if(photoPicker.getImageUri() != null && photoPicker.getImageUri().toString().length() > 0){
			outState.putString("imageUri",photoPicker.getImageUri().toString());
		}
		if(mUserPage != null){
			outState.putSerializable("mUserPage", mUserPage);
		}
		outState.putSerializable("imageUse", photoKind);}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Stores the visible range for onScrollStateChanged. lastVisibleItem equals totalItemCount
	 * exactly when the footer row is on screen; for example, first 15 plus 8 visible equals a
	 * total of 23.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Util.logError("","onScrollStateChanged totalcount:" + totalItemCount + "lastindex:" + lastVisibleItem + " isLoading:" + this.isLoadingMore + " scrollState:" + scrollState);
		// Loads more only when the list comes to rest at its end, no load is running and the
		// footer is tagged "moredata". The next offset is the adapter's current list count.
		if (loadMoreText.getTag() != null	&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& totalItemCount == lastVisibleItem  && !isLoadingMore && loadMoreText.getTag().equals("moredata")) {

			Util.logError("","onScrollStateChanged getWishs loading:");
				isLoadingMore = true;
				loadMoreText.setText("加载中...");
				
				pageOffset = adapter.getListCount();
				requestJourney(pageOffset);
				moreDataTask = new MoreDataErrorTask(this);
				moreDataTask.execute();
		}
	}
	public void onSet(View view) {
		Intent intent = new Intent();
		intent.setClass(this, YueTaOptionsActivity.class);
		startActivityForResult(intent, 1003);
	}

	public void onSynopsis(View view) {
		Intent intent = new Intent();
		intent.setClass(this, UserSynopsisActivity.class);
		intent.putExtra("mUserPage",mUserPage);
		startActivityForResult(intent, 1002);
	}

	/**
	 * While the photo pager is shown, this activity consumes no touch events of its own.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(panelState == STATE_COLLAPSED ){
			return false;
		}else{
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Click handler that toggles the photo panel from the pager's top layout.
	 */
	public void onViewPagerTOP(View view){
		
		togglePhotoPanel();
	}

}
