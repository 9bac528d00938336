/*
 * Runs on the UI thread for IsmChannelRefreshTimerTask and calls refreshSnrView on the activity
 * that task holds.
 */
package com.dji.video.settings;

class IsmChannelRefreshRunnable implements Runnable {
    final IsmChannelRefreshTimerTask task;

    IsmChannelRefreshRunnable(IsmChannelRefreshTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.refreshSnrView();
    }
}
