/*
 * Toggles the tab menu, with firstResume as the state: true means the buttons are shown and a
 * click slides them out, false means they are hidden and a click slides them back in.
 */
package com.taldatec.yueta;

import android.view.View;

class TabHomeMenuClickListener implements View.OnClickListener {
	final YueTaTabHome home;
	
	TabHomeMenuClickListener(YueTaTabHome home) {
		this.home = home;
	}
	
	@Override
	public void onClick(View v) {
		if (home.firstResume) {
			home.tabSwitcher.slideOutViews(home.buttons, home.showHideLayout, 300);
			home.showHideButton.setImageResource(R.drawable.icon_menu_more);
			// Once the buttons are hidden, the combined badge shows when fans, friend and system
			// message counts sum above zero; while they are shown it is hidden.
			if (home.fansCount + home.friendCount + home.systemMessageCount > 0) {
				home.newIcon.setVisibility(View.VISIBLE);
			}else {
				home.newIcon.setVisibility(View.GONE);
			}
		}else {
			home.tabSwitcher.slideInViews(home.buttons, home.showHideLayout, 300);
			home.showHideButton.setImageResource(R.drawable.icon_menu_purl);
			home.newIcon.setVisibility(View.GONE);
		}
		home.firstResume = !home.firstResume;
	}

}
