/*
 * Fires a ResponseTask's timeout: unless the task was cancelled, it calls onTimeout and then
 * closes the task.
 */
package com.taldatec.yueta.service;

class TimeoutRunnable implements Runnable {
    final ResponseTask task;

    TimeoutRunnable(ResponseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.cancelled) {
            task.onTimeout();
            task.close();
        }
    }

}
