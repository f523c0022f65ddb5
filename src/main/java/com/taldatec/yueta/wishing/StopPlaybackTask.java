/*
 * Runnable that, when run, passes the activity's imageBytes field to a single library call.
 */
package com.taldatec.yueta.wishing;

class StopPlaybackTask implements Runnable {
    final WishDetailMyActivity activity;

    StopPlaybackTask(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        com.googlecode.androidilbc.d.a().b(this.activity.imageBytes);
    }
}
