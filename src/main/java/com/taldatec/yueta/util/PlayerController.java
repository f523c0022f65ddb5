/*
 * Holds the shared playback state for whichever YueTaPlayer view is bound and drives that view's
 * progress bar from a background thread. Callers get the single instance through getInstance, bind
 * a view, then call play, pause, resume or stop. Each of these sets playerData.status and starts
 * or stops a thread running ProgressRunnable. playerData outlives any one view, so restorePlayer
 * can repaint a newly created view through RestoreUiRunnable using the saved status, duration and
 * position.
 */
package com.taldatec.yueta.util;

import android.app.Activity;

import com.taldatec.yueta.widget.YueTaPlayer;
import com.taldatec.yueta.widget.VoiceInfo;

public class PlayerController {

    static PlayerController instance = null;

    final String logTag = "YueTaPlayerPlayStatus";
    public YueTaPlayer player;
    
    Runnable progressRunnable = new ProgressRunnable(this);
    
    public VoiceInfo playerData = new VoiceInfo();
    Activity activity;

    Thread progressThread;
    
    public PlayerController(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * A null activity only returns the current instance, which is null before the first non-null
     * call; otherwise the instance is created once and its activity is replaced by each caller's.
     */
    public static PlayerController getInstance(Activity activity) {
        if ( activity == null ) {
            return instance;
        }
        
        if ( instance == null ) {
            instance = new PlayerController(activity);
        }
        
        instance.activity = activity;
        return instance;
    }
    
    /**
     * interrupt only cuts a sleep short; ProgressRunnable catches the interruption, so its loop
     * still ends only through its own status and time checks.
     */
    private void stopProgressThread() {
        if (progressThread != null && progressThread.isAlive()) {
            progressThread.interrupt();
        }
        progressThread = null;
    }
    
    public void resetProgress() {
        if ( player != null ) {
            player.progressBar.setProgress(0);
            player.setStatus(0, false);
        }
    }
    
    // 0: standby, 1: loading, 2: playing, 3: paused
    public void setStatus(int status) {
        Util.logInfo(logTag, "setStatus status:" + status);
        
        // The status is stored in playerData.status, where ProgressRunnable and
        // RestoreUiRunnable read it.
        switch(status) {
        case 0:
            Util.logInfo(logTag, "setStatus STANDBY_STATUS");
            playerData.status = status;
            // Standby and loading restart the position at 0, while playing and paused keep it, so
            // resume continues from where playback stopped.
            playerData.seconds = 0;
            
            stopProgressThread();
            break;
        case 1:
            Util.logInfo(logTag, "setStatus LOADING_STATUS");
            playerData.status = status;
            playerData.seconds = 0;

            stopProgressThread();
            break;
        case 2:
            Util.logInfo(logTag, "PLAYING_STATUS");
            playerData.status = status;
            
            stopProgressThread();
            break;
        case 3:
            Util.logInfo(logTag, "setStatus PAUSE_STATUS");
            playerData.status = 3;
            
            stopProgressThread();
            break;
            
        // An unknown code falls back to standby without stopping the thread or touching the
        // position.
        default:
            playerData.status = 0;
            break;
        }
    }
    
    /**
     * Binding a different view first resets the old view's bar and status; the new view's
     * duration, status, URL and state are then copied in with position 0.
     */
    public void bindPlayer(YueTaPlayer player) {
        if ( this.player != player ) {
            this.resetProgress();
        }
        
        this.player = player;
        playerData.audioDuration = player.audioDuration;
        playerData.status = player.status;
        playerData.filePath = player.url;
        playerData.seconds = 0;
        playerData.state = player.state;
    }
    
    public boolean isSamePlayer(String url, int state) {
        return url != null && url.equals(playerData.filePath) && state == playerData.state;
    }
    
    public void unbindPlayer() {
        player = null;
    }
    
    public void restorePlayer(YueTaPlayer player) {
        Util.logError(logTag, "restoreStatus mPlayerData.mStatus:" + playerData.status);
        Util.logError(logTag, "restoreStatus mPlayerData.mAudioDurationTime:" + playerData.audioDuration);
        Util.logError(logTag, "restoreStatus mPlayerData.mProgressPos:" + playerData.seconds);
        Util.logError(logTag, "restoreStatus mPlayerData.mUrl:" + playerData.filePath);
        
        this.player = player;
        activity.runOnUiThread(new RestoreUiRunnable(this));
            
        this.player.url = playerData.filePath;
    }
    
    public void stop() {
        stopProgressThread();
        
        playerData.reset();
    }

    public void play() {
        setStatus(2);
        
        progressThread = new Thread(progressRunnable);
        progressThread.start();
    }
    
    /**
     * With status 3 the new ProgressRunnable skips its loop, so it only repaints the bar at the
     * saved position and then exits.
     */
    public void pause() {
        setStatus(3);
        
        progressThread = new Thread(progressRunnable);
        progressThread.start();
    }
    
    public void resume() {
        setStatus(2);
        
        progressThread = new Thread(progressRunnable);
        progressThread.start();
    }
}
