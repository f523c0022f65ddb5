package com.taldatec.yueta.util;

/**
 * Reapplies the saved status and progress to a rebound view. A paused state first goes through
 * setStatus(2, false, true).
 */
class RestoreUiRunnable implements Runnable {

    final PlayerController controller;
    
    RestoreUiRunnable(PlayerController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        if (controller.player != null) {
            if (controller.playerData.status == 3) {
                controller.player.setStatus(2, false, true);
            }
            controller.player.setStatus(controller.playerData.status, false);
            controller.player.progressBar.setMax(controller.playerData.audioDuration);
            controller.player.progressBar.setProgress(controller.playerData.seconds);
        }
    }
}
