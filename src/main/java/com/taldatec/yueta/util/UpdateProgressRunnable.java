/*
 * UI-thread step that ProgressRunnable posts on every tick. It moves the bound view's bar to
 * playerData.seconds while that view shows playing. Once the position reaches the duration, it
 * puts both the controller and the view into standby.
 */
package com.taldatec.yueta.util;

class UpdateProgressRunnable implements Runnable {

    final ProgressRunnable parent;
    
    UpdateProgressRunnable(ProgressRunnable parent) {
        this.parent = parent;
    }
    
    @Override
    public void run() {
        if (parent.controller.player != null &&
            parent.controller.player.status == 2) {
            parent.controller.player.progressBar.setProgress(parent.controller.playerData.seconds);
        }
        if ( parent.controller.playerData.seconds >= parent.controller.playerData.audioDuration ) {
            parent.controller.setStatus(0);

            if (parent.controller.player != null &&
                parent.controller.player.status == 2) {
                parent.controller.player.setStatus(0, true);
            }
        }
    }
    
}
