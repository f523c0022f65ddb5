/*
 * Applies player updates on the handler's thread. With what 0, arg1 becomes the progress shown and
 * stored; with what 1, arg1 widens the bar. Any other what is ignored.
 */
package com.taldatec.yueta.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.taldatec.yueta.util.Util;

public class PlayerUiHandler extends Handler {
	final YueTaPlayer player;
	
	public PlayerUiHandler(YueTaPlayer player) {
		this.player = player;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			case 0:
				Util.logInfo("YueTaPlayer", "UIHandler msg.arg1:" + msg.arg1);
				player.progressBar.setProgress(msg.arg1);
				player.currentProgress = msg.arg1;
				// For example, if maxProgress is 100, an arg1 of 100 or more calls setStatus(0,
				// true) after the bar is updated.
				if (msg.arg1 >= player.maxProgress) {
					player.setStatus(0, true);
				}
				break;
				
			case 1:
				Util.logInfo("YueTaPlayer", "MSG_EXPAND_PLAYING_PROGRESSBAR msg.arg1:" + msg.arg1);
				// widen the progress bar by arg1 beyond its base width
				player.progressBar.setLayoutParams(new LinearLayout.LayoutParams(player.baseWidth + msg.arg1, LinearLayout.LayoutParams.FILL_PARENT));
				// For example, a baseWidth of 200 with an arg1 of 40 gives a width of 240.
				break;
		}
}
}
