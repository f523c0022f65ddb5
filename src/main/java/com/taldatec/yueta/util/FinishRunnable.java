/*
 * ProgressRunnable posts this UI-thread step when playback reaches its natural end: if the bound
 * view still shows playing, it returns the view to standby and clears the controller's reference
 * to it.
 */
package com.taldatec.yueta.util;

class FinishRunnable implements Runnable {

    final ProgressRunnable parent;
    
    FinishRunnable(ProgressRunnable parent) {
        this.parent = parent;
    }
    
    @Override
    public void run() {
        if (parent.controller.player != null &&
            parent.controller.player.status == 2) {
            parent.controller.player.setStatus(0, true);
            parent.controller.player = null;
        }
    }
    
}
