/*
 * Routes broadcasts for one home page to its HomeActivity. Server results arrive under the
 * activity's homeAction as a reply MsgValues, an error, or both. Each reply is dispatched by its a
 * and c fields, and most branches act only when the reply's user id matches mUserId; they then
 * update mUserPage, the database cache and the views. Other actions append sent wishes, merge
 * wishes on a background thread, update a re-uploaded photo, toggle the photo panel, reload the
 * whole page or refresh the system-message count.
 */
package com.taldatec.yueta.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.taldatec.yueta.R;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.model.PhotoAlbum;
import com.taldatec.yueta.model.UserFull;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.options.BlackListActivity;
import com.taldatec.yueta.request.ServerException;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.PhotoItemView;

import java.util.ArrayList;
import java.util.List;

class HomeActionReceiver extends BroadcastReceiver {
	final HomeActivity activity;
	HomeActionReceiver(HomeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Reply and error are read separately, so one broadcast can run both the reply branch and
		// the error branch below.
		if (action.equals(activity.homeAction)) {
			MsgValues m = (MsgValues)intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			Exception error = (Exception)intent.getSerializableExtra("com.taldatec.yueta.error");
			// The branches are tried in order on the pair a and c, and only the first match runs.
			if (m != null) {
				String a = m.getText("a");
				String c = m.getText("c");
				Util.logError("", "MsgValues_A:"+a+" MsgValues_C:"+c);
				// Home index reply: fills mUserPage from data and caches it in the database. On
				// the user's own page it also saves the page through UserEdActivity, then redraws
				// the user info and completion bar.
				if (a.equals("index") && c.equals("page")) {
					MsgValues m_data = m.getMap("data");
					int userId = m_data.getIntegerValue("uid");
					if (activity.mUserId == userId) {
						activity.loadingWish = false;
						activity.cancelLoading();
						activity.mUserPage.fillFrom(m.getMap("data"));
						activity.databaseHelper.insertUserPage(activity.mUserPage);
						if (activity.isMe) {
							UserEdActivity.saveUserPage(activity.mUserPage, activity);
						}
						activity.updateUserInfo(activity.mUserPage);
						activity.refreshCompletionProgress();
					}
				} else if (a.equals("getPhotos") && c.equals("album")) {
					MsgValues m_data = m.getMap("data");
					int userId = m_data.getIntegerValue("uid");
					if (activity.mUserId == userId) {
						activity.loadingJourney = false;
						activity.cancelLoading();
						activity.mUserPage.description = MsgValues.toJsonObject(m).toString();
						activity.databaseHelper.insertUserPage(activity.mUserPage);
						activity.mUserPage.album = PhotoAlbum.parse(m.getMap("data"));
						if (activity.isMe) {
							// On the owner's page, local photos with status 1 go in front of the
							// server's list; inserting each at index 0 reverses them, so local
							// [p1, p2] and server [s1] give [p2, p1, s1].
							List<Photo> pFs = activity.databaseHelper.getPhotosByStatus(1);
							if (pFs != null) {
								for (int i = 0; i < pFs.size(); i++) {
									activity.mUserPage.album.photos.add(0, pFs.get(i));
								}
							}
							
						}
						activity.updatePhotoList(activity.mUserPage.album);
						activity.photoAdapter.notifyDataSetChanged();
						activity.refreshCompletionProgress();
					}
				} else if (a.equals("addPhoto") && c.equals("album")) {
					MsgValues m_data = m.getMap("data");
					int userId = m_data.getIntegerValue("uid");
					if (activity.mUserId == userId) {
					}
				} else if (a.equals("setCover") && c.equals("album")) {
					// The loading dialog is dismissed for any setCover reply, before the user
					// check.
					activity.loadingDialog.dismiss();
					MsgValues m_data = m.getMap("data");
					int userId = m_data.getIntegerValue("uid");
					if (activity.mUserId == userId) {
						if (activity.setCoverTask != null)
							activity.setCoverTask.cancel(true);
						// The pager's current index picks both the album photo and the
						// imagesLayout child, so both must follow the album's order.
						int position = activity.photoPager.getCurrentItem();
						Photo p = (Photo) activity.mUserPage.album.photos.get(position);
						PhotoItemView iv = (PhotoItemView) activity.imagesLayout.getChildAt(position);
						// Only one item carries the selected state: the previous main item is
						// cleared before the new one is marked.
						if (activity.mainPhotoItem != null)
							activity.mainPhotoItem.setSelectedState(false);
						iv.setSelectedState(true);
						activity.mainPhotoItem = iv;
						activity.mUserPage.album.cover = p;
						activity.functionButton.setVisibility(View.GONE);
						Toast.makeText(activity, "\u5c01\u9762\u8bbe\u7f6e\u6210\u529f", 2000).show();
					}
				} else if (a.equals("deletePhoto") && c.equals("album")) {
					int mcode = m.getIntegerValue("code");
					if (mcode == 1) {
						MsgValues m_data = m.getMap("data");
						int userId = m_data.getIntegerValue("uid");
						if (activity.mUserId == userId) {
							String photoUrl = m.getMap("data").getText("url");
							// The removed photo is identified only by the url in data; an empty or
							// missing url skips the list update, but the owner's completion
							// figures are still refreshed.
							if (photoUrl != null && photoUrl.length() > 0) {
								Photo p = Photo.fromUrl(photoUrl);
								activity.removePhotoFromList(p);
								activity.photoAdapter.notifyDataSetChanged();
							}
							if (activity.isMe) {
								activity.updateImproveText(activity.mUserPage);
								activity.degreeOfCompletionText.setText(activity.mUserPage.computeCompleteness(true)+"%");
								activity.completionProgressBar.setProgress(activity.mUserPage.computeCompleteness(false));
							}
						}
						
					}
				} else if (a.equals("get_journey") && c.equals("wish")) {
					// Wish page reply: unlike the other replies, uid is read from the top level,
					// not from data.
					int userId = m.getIntegerValue("uid");
					if (activity.mUserId == userId) {
						// Loading flags and the more-data task are reset first, and the more text
						// starts blank with tag nodata, so a short or missing page ends paging.
						activity.loadingPhotos = false;
						activity.cancelLoading();
						if (activity.moreDataTask != null) {
							activity.moreDataTask.cancel(true);
						}
						
						activity.isLoadingMore = false;
						activity.loadMoreText.setText("");
						activity.loadMoreText.setTag("nodata");
						// A pageOffset of 0 means a first page: the old wishes are dropped and the
						// raw reply JSON is cached as extraInfo; later pages only append.
						if (activity.pageOffset == 0) {
							activity.mUserPage.wishes.clear();
							activity.mUserPage.extraInfo = MsgValues.toJsonObject(m).toString();
							activity.databaseHelper.insertUserPage(activity.mUserPage);
						}
						ArrayList<MsgValues> plist = m.getList("data");
						if (plist != null) {
							// a full page of 10 means there may be more to load
							if(plist.size() == 10){
								activity.loadMoreText.setText("\u66f4\u591a");
								activity.loadMoreText.setTag("moredata");
							}
							for (int i = 0; i < plist.size(); i++) {
								MsgValues wm = plist.get(i);
								WishSummary wish = WishSummary.parse(wm);
								activity.mUserPage.wishes.add(wish);
							}
							activity.adapter.setListItems(activity.mUserPage.wishes);
							activity.adapter.notifyDataSetChanged();
						}
						if (activity.adapter.getCount() == 0) {
							activity.emptyView.setVisibility(View.VISIBLE);
						} else {
							activity.emptyView.setVisibility(View.GONE);
						}
						activity.refreshCompletionProgress();
					}
				} else if (a.equals("add_follow") && c.equals("relation")) {
					int mcode = m.getIntegerValue("code");
					if (mcode == 1) {
						MsgValues m_data = m.getMap("data");
						int userId = m_data.getIntegerValue("f_uid");
						if (activity.mUserId == userId) {
							activity.mUserPage.isFollow = 1;
							activity.updateFollowButton(activity.mUserPage.isFollow);
							if (activity.addFollowTask != null)
								activity.addFollowTask.cancel(true);
							Toast.makeText(activity, "\u5173\u6ce8\u6210\u529f", Toast.LENGTH_LONG).show();
							activity.mUserPage.isFriend = m.getMap("data").getIntegerValue("is_friend");
							// When is_friend is 1 the relation prompt is shown, and
							// HideRelationPromptTask hides it again after 5000 ms.
							if (activity.mUserPage.isFriend == 1) {
								activity.relationPromptText.setText(R.string.relation_prompt1);
								activity.relationPromptText.setVisibility(View.VISIBLE);
								activity.relationPromptText.postDelayed(new HideRelationPromptTask(this), 5000);
							}
						}
					}
				} else if (a.equals("del_follow") && c.equals("relation")) {
					int mcode = m.getIntegerValue("code");
					// Every open page hears the reply; only the unfollowed user's page changes.
					if (mcode == 1 && activity.mUserId == m.getMap("data").getIntegerValue("f_uid")) {
						Toast.makeText(activity, "\u5df2\u53d6\u6d88\u5173\u6ce8", Toast.LENGTH_LONG).show();
						activity.mUserPage.isFollow = 0;
						activity.updateFollowButton(activity.mUserPage.isFollow);
					}
				} else if (a.equals("update") && c.equals("user")) {
					// A successful user update on one's own page stores the activity's
					// headImageUrl into the saved login info; the reply's content is not read.
					int mcode = m.getIntegerValue("code");
					if (mcode == 1 && activity.isMe) {
						MsgValues mva = UserInfoKeeper.getLoginInfo(activity);
						mva.putString("head_img", activity.headImageUrl);
						UserInfoKeeper.saveLoginInfo(activity, mva);
					}
				} else if (a.equals("add_black") && c.equals("relation") && activity.mUserId == m.getMap("data").getIntegerValue("f_uid")) {
					// Only the blacklisted user's page opens the black list and finishes itself.
					Toast.makeText(activity, "\u62c9\u9ed1\u6210\u529f", 2000).show();
					// The pending black-list task is cancelled and the dialog dismissed before the
					// activity opens BlackListActivity and finishes.
					if (activity.blackListTask != null)
						activity.blackListTask.cancel(true);
					activity.loadingDialog.dismiss();
					Intent i = new Intent();
					i.setClass(activity, BlackListActivity.class);
					activity.startActivity(i);
					activity.finish();
				}
			}
			// Errors carry the original request under key.msg, and its a and c fields choose the
			// failure handling.
			if (error != null) {
				MsgValues req = (MsgValues)intent.getSerializableExtra("com.taldatec.yueta.key.msg");
				String a = req.getText("a");
				String c = req.getText("c");
				if (a.equals("addPhoto") && c.equals("album")) {
					Toast.makeText(activity, "\u7167\u7247\u4e0a\u4f20\u5931\u8d25", 2000).show();
				} else  if (a.equals("get_journey") && c.equals("wish")) {
					// A failed wish page is matched to this activity through the uid in the p map
					// of req_msg; the more text is left blank but tagged moredata.
					MsgValues reqMsg = (MsgValues)intent.getSerializableExtra("com.taldatec.yueta.key.req_msg");
					if (reqMsg != null) {
						int act_uid = reqMsg.getMap("p").getIntegerValue("uid");
						if (activity.mUserId == act_uid) {
							if (activity.moreDataTask != null) {
								activity.moreDataTask.cancel(true);
							}
							activity.isLoadingMore = false;
							activity.loadMoreText.setText("");
							activity.loadMoreText.setTag("moredata");
						}
						
					}
				} else if (a.equals("add_black") && c.equals("relation")) {
					if (activity.blackListTask != null)
						activity.blackListTask.cancel(true);
					activity.loadingDialog.dismiss();
					Toast.makeText(activity, "\u62c9\u9ed1\u5931\u8d25", 2000).show();
				} else if (a.equals("add_follow") && c.equals("relation")) {
					
					// Only ServerException codes 232 and 233 show a toast; any other follow error
					// just cancels the pending task.
					if (error instanceof ServerException) {
						ServerException se = (ServerException)error;
						if (se.getCode() == 232) {
							Toast.makeText(activity, "你已经被对方拉入黑名单.", 2000).show();
						} else if (se.getCode() == 233) {
							Toast.makeText(activity, "你已经将对方拉入黑名单.", 2000).show();
						}
					}
					if (activity.addFollowTask != null)
						activity.addFollowTask.cancel(true);
				} else if (a.equals("setCover") && c.equals("album")) {
					// Cancels the cover task and dismisses the dialog as the success path does,
					// then shows a failure toast.
					if (activity.setCoverTask != null)
						activity.setCoverTask.cancel(true);
					activity.loadingDialog.dismiss();
					Toast.makeText(activity, "\u8bbe\u7f6e\u5c01\u9762\u5931\u8d25", 2000).show();
				}
				
			}
		} else if (action.equals("com.taldatec.yueta.sendwish.action.toui")) {
			Util.logError("", "GET SEND_WISH_ACTION_TO_UI");
			// A sent wish is shown at once: the wish joins unsentWishes, the adapter gets both
			// lists, and the list scrolls to position 1.
			activity.emptyView.setVisibility(View.GONE);
			
			WishSummary wish = (WishSummary)intent.getSerializableExtra("com.taldatec.yueta.key.sendwish");
			activity.unsentWishes.add(wish);
			activity.adapter.setItems(activity.mUserPage.wishes, activity.unsentWishes);
			activity.adapter.notifyDataSetChanged();
			activity.listView.setSelection(1);
		} else if (action.equals("com.taldatec.yueta.sendwish.action.write.todb")) {
				Util.logError("", "GET WRITE_SEND_WISH_TO_DB");
				// Status-1 wishes are read here on the receiving thread; the merge runs on a new
				// thread in SendWishWriteTask.
				ArrayList<WishSummary> sendWishFList = (ArrayList<WishSummary>) activity.databaseHelper.getWishSendsByStatus(1);
				new Thread(new SendWishWriteTask(this, intent, sendWishFList)).start();
		} else if (action.equals("com.taldatec.yueta.reupload.action.write.todb")) {
			// n is the photo id passed to getPhoto; a missing extra gives -1, and any value of 0
			// or less is ignored.
			long n = intent.getLongExtra("com.taldatec.yueta.key.reupload.write.todb", -1);
			Util.logError("", "n:"+n);
			if (n > 0) {
				Photo np = activity.databaseHelper.getPhoto(n);
				if (np != null) {
					// A photo with status 0 is deleted from the database but still updated in the
					// album.
					if (np.status == 0) {
						activity.databaseHelper.deletePhoto(n);
					}
					if (activity.mUserPage.album != null) {
						activity.mUserPage.album.updatePhoto(np);
						if (activity.photoPager != null) {
							// The buttons are refreshed for the photo currently on the pager,
							// which need not be the updated one.
							int index = activity.photoPager.getCurrentItem();
							Photo p = (Photo) activity.mUserPage.album.photos.get(index);
							activity.updatePhotoButtons(p.status, false);
						}
					}
				}
				
			}
		} else if (action.equals("com.taldatec.yueta.hom.expanded")) {
			activity.togglePhotoPanel();
		} else if (action.equals("REFRESH_LIST")) {
				// The loadingAll flag stops overlapping reloads.
				if(!activity.loadingAll)
				{
					// A full reload shows loading and scrolls to the top. Resetting pageOffset to
					// 0 makes the wish reply replace the list; the page then requests index,
					// photos and wishes and asks for a message count refresh.
					activity.startLoading();
					activity.listView.setSelection(0);
					activity.pageOffset = 0;
					activity.requestHomeIndex();
					activity.requestPhotos();
					activity.requestJourney(activity.pageOffset);
					if (activity.mUserPage != null) {
						Intent intent1 = new Intent("com.taldatec.yueta.action.system_message_updated");
						activity.sendBroadcast(intent1);
					}
				}
		} else if (action.equals("com.taldatec.yueta.action.system_message_updated")) {
			if (activity.mUserPage != null) {
				// The count is stored in the static UserFull.instanceCount, so it is shared beyond
				// this activity.
				UserFull.instanceCount = activity.databaseHelper.countSystemMessages();
				activity.msgButton.setText(""+UserFull.instanceCount);
			}
			// The button is hidden when there is no user page or the count is 0 or less; without a
			// user page the previous static count is not refreshed.
			if (activity.mUserPage == null || UserFull.instanceCount <= 0) {
				activity.msgButton.setVisibility(View.GONE);
			} else {
				activity.msgButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
