/*
 * Runs on the UI thread, via runOnUiThread, and calls refreshSnrView on the activity held by its
 * timer task.
 */
package com.dji.video.settings;

class AllChannelUiRunnable implements Runnable {
    final AllChannelTimerTask timerTask;

    AllChannelUiRunnable(AllChannelTimerTask timerTask) {
        super();
        this.timerTask = timerTask;
    }

    public void run() {
        this.timerTask.activity.refreshSnrView();
    }
}
