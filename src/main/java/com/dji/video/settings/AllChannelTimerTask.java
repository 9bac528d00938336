/*
 * Each time it fires on the timer thread, it posts an AllChannelUiRunnable to the activity's UI
 * thread.
 */
package com.dji.video.settings;

import java.util.TimerTask;

class AllChannelTimerTask extends TimerTask {
    final AllChannelSettingsActivity activity;

    AllChannelTimerTask(AllChannelSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        // The redraw is moved to the UI thread because the timer thread must not touch views.
        this.activity.runOnUiThread(new AllChannelUiRunnable(this));
    }
}
