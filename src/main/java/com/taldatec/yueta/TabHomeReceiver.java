/*
 * Receiver bound to YueTaTabHome that reacts to panel broadcasts and counter updates. PACK_UP and
 * EXPANDED slide the bottom button layout in or out over 800 ms and set home.expanded. The
 * send-wish UI action switches to the nearby tab. The three count actions refresh friendCount,
 * fansCount or systemMessageCount, cache them on home and redraw the badges. The combined newIcon
 * badge is only touched while firstResume is false, the state in which TabHomeMenuClickListener
 * has slid the menu buttons out.
 */
package com.taldatec.yueta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.taldatec.yueta.contact2.ContactType;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;

class TabHomeReceiver extends BroadcastReceiver {
	final YueTaTabHome home;
	
	TabHomeReceiver(YueTaTabHome home) {
		this.home = home;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent==null) {
			return;
		}
		String action=intent.getAction();
		
		if (action.equals("PACK_UP")) {
			home.expanded = false;

			// PACK_UP moves Y from 1.0 to 0 of the parent height, so the layout rises in from
			// below; it is made VISIBLE before starting so the motion is seen.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0f);

			animation.setDuration(800);
			home.buttonLayout.setVisibility(View.VISIBLE);
			home.buttonLayout.startAnimation(animation);
		}else if (action.equals("EXPANDED")) {
			home.expanded = true;
			
			// EXPANDED moves Y from 0 to 1.0 of the parent height; a View animation does not move
			// the view itself, so it is hidden only when HideOnAnimationEndListener fires at the
			// end.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
					0f, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 1f);

			animation.setDuration(800);
			animation.setAnimationListener(new HideOnAnimationEndListener(this));
			home.buttonLayout.startAnimation(animation);

		} else if (action.equals("com.taldatec.yueta.sendwish.action.toui")) {
			// The nearby icon gets the yellow selector and the other two the plain one, marking
			// nearby as the selected tab.
			home.nearbyIcon.setBackgroundResource(R.drawable.btn_menu_yellow_seletor);
			home.contactIcon.setBackgroundResource(R.drawable.btn_menu_seletor);
			home.homeIcon.setBackgroundResource(R.drawable.btn_menu_seletor);
			
			home.tabHost.setCurrentTabByTag("tab_Nearby_Activity");
		}else if (action.equals("com.taldatec.yueta.action.new_contact_count_updated")) {
			// Counts come from YuetaApp.getContactManager, a PushNotifier, and are cached on home
			// so the chat and system-message branches reuse them.
			home.friendCount = YuetaApp.getInstance().getContactManager().getNewContactCount(ContactType.Friend);
			home.fansCount = YuetaApp.getInstance().getContactManager().getNewContactCount(ContactType.Fans);
			
			// newMessageIcon considers fans, friends and the has-new-message pref; system messages
			// drive newUserMessageIcon instead.
			if (home.fansCount + home.friendCount > 0 || YuetaApp.getInstance().hasNewMessage()) {
				home.newMessageIcon.setVisibility(View.VISIBLE);	
			}else {
				home.newMessageIcon.setVisibility(View.GONE);
			}
			
			if (!home.firstResume) {
				if (home.fansCount + home.friendCount + home.systemMessageCount > 0 || YuetaApp.getInstance().hasNewMessage()) {
					home.newIcon.setVisibility(View.VISIBLE);
				}else {
					home.newIcon.setVisibility(View.GONE);
				}
			}
		}else if (action.equals("ACTION_RECEIVE_CHAT_MESSAGE_TAB")) {
			// Chat messages reuse the cached counts but check unread received messages in the
			// database instead of the has-new-message pref.
			if (home.fansCount + home.friendCount > 0 || YuetaDatabaseHelper.getInstance(home).hasUnreadReceivedMessages()) {
				home.newMessageIcon.setVisibility(View.VISIBLE);	
			}else {
				home.newMessageIcon.setVisibility(View.GONE);
			}
			
			if (!home.firstResume) {
				if (home.fansCount + home.friendCount + home.systemMessageCount > 0 || 
						YuetaDatabaseHelper.getInstance(home).hasUnreadReceivedMessages()) {
					home.newIcon.setVisibility(View.VISIBLE);
				}else {
					home.newIcon.setVisibility(View.GONE);
				}
			}
		}else if(action.equals("com.taldatec.yueta.action.system_message_updated")){
			home.systemMessageCount = home.messageManager.countSystemMessages();
			if (home.systemMessageCount>0) {
				home.newUserMessageIcon.setVisibility(View.VISIBLE);
			}else {
				home.newUserMessageIcon.setVisibility(View.GONE);
			}
			
			if (!home.firstResume) {
				// Here the combined sum leaves out unread chats and the has-new-message pref,
				// unlike the two branches above.
				if (home.fansCount + home.friendCount + home.systemMessageCount > 0 ) {
					home.newIcon.setVisibility(View.VISIBLE);
				}else {
					home.newIcon.setVisibility(View.GONE);
				}
			}
		}
	}
}
