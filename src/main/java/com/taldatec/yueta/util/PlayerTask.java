/*
 * Runnable that holds a YueTaPlayer reference; its run does nothing.
 */
package com.taldatec.yueta.util;

import com.taldatec.yueta.widget.YueTaPlayer;

public class PlayerTask implements Runnable {

    public YueTaPlayer player;
    
    @Override
    public void run() {
    }

}
