/*
 * Positions the tab home's background and three tab buttons, using the show/hide button's left
 * edge as an origin and one fifth of the window width as the slot size.
 */
package com.taldatec.yueta;

import android.widget.RelativeLayout;

class TabHomeLayoutTask implements Runnable {
	final YueTaTabHome home;
	
	TabHomeLayoutTask(YueTaTabHome home) {
		this.home = home;
	}
	
	@Override
	public void run() {
		home.wishLayoutParams=(RelativeLayout.LayoutParams)home.background.getLayoutParams();  
		// Only the right margin is set, to showHideButton.getLeft(); getLeft() is 0 until the view
		// is laid out, so these values are only meaningful when this runs after layout.
		home.wishLayoutParams.setMargins(0, 0, home.showHideButton.getLeft(), 0);
		home.background.setLayoutParams(home.wishLayoutParams); 
		
		RelativeLayout.LayoutParams contactParams = (RelativeLayout.LayoutParams) home.contactButton.getLayoutParams();  
		// Integer division happens before scaling: a 720 px window gives 144 px slots, so nearby
		// starts at 144, contact at 288 and home at 432, each shifted right by
		// showHideButton.getLeft().
		contactParams.width = home.windowRect.width()/5;
		contactParams.setMargins(home.windowRect.width()/5*2+home.showHideButton.getLeft(), 0, 0, 0);
		home.contactButton.setLayoutParams(contactParams);
		
		RelativeLayout.LayoutParams homeParams = (RelativeLayout.LayoutParams) home.homeButton.getLayoutParams();  
		homeParams.width = home.windowRect.width()/5;
		homeParams.setMargins(home.windowRect.width()/5*3+home.showHideButton.getLeft(), 0, 0, 0);
		home.homeButton.setLayoutParams(homeParams);
		
		RelativeLayout.LayoutParams nearbyParams = (RelativeLayout.LayoutParams) home.nearbyButton.getLayoutParams();  
		nearbyParams.width = home.windowRect.width()/5;
		nearbyParams.setMargins(home.windowRect.width()/5+home.showHideButton.getLeft(), 0, 0, 0);
		home.nearbyButton.setLayoutParams(nearbyParams);
		
	}
}
