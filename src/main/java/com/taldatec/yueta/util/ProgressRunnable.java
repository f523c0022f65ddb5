/*
 * Body of PlayerController's progress thread. It paints the bar, then about every 30 ms stores the
 * elapsed time in playerData.seconds and posts UpdateProgressRunnable to the UI thread. When
 * playback runs to its end, it posts FinishRunnable.
 */
package com.taldatec.yueta.util;

/**
 * Advances playback progress on a background thread for playerData.audioDuration milliseconds,
 * continuing from playerData.seconds.
 */
class ProgressRunnable implements Runnable {

    final PlayerController controller;
    
    ProgressRunnable(PlayerController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        if ( controller.player == null ) {
            return;
        }
        Util.logInfo(controller.logTag, "mTimeChangeProgressBarRun++ "
                + "mStatus:" + controller.playerData.status
                + " mProgressPos:" + controller.playerData.seconds
                + " mAudioDurationTime:" + controller.playerData.audioDuration);
        long currTime = System.currentTimeMillis();
        // Moves the start time back by the saved position so the elapsed time continues from it:
        // with duration 10000 ms, position 4000 and current time T, start is T-4000 and end is
        // T+6000, so the loop runs about 6000 ms.
        long startTime = (long)(System.currentTimeMillis()-controller.playerData.seconds);
        long endTime = controller.playerData.audioDuration+startTime;
        controller.player.progressBar.setProgress(controller.playerData.seconds);
        controller.player.progressBar.setMax(controller.playerData.audioDuration);
        Util.logInfo(controller.logTag, "currentTime:" + currTime
                + " startTime:" + startTime
                + " endTime:" + endTime);
        if ( controller.activity == null ) return;

        // The loop ends when the end time passes or when status leaves 2, which happens through
        // setStatus(0), (1) or (3) on another thread.
        while (endTime > currTime && controller.playerData.status == 2) {

            try {
                controller.playerData.seconds = (int)(currTime - startTime);
                controller.activity.runOnUiThread(new UpdateProgressRunnable(this));
                
                Thread.sleep(30);
            } catch (InterruptedException ee) {
                ee.printStackTrace();
            }
            currTime = System.currentTimeMillis();
        }
        
        // A status still at 2 means the time ran out. The controller goes to standby, which zeroes
        // the position, before the view is finished on the UI thread.
        if ( controller.playerData.status == 2) {
            controller.setStatus(0);
            controller.activity.runOnUiThread(new FinishRunnable(this));
        }

        Util.logInfo(controller.logTag, "mTimeChangeProgressBarRun--");
    }
}
