/*
 * Timer task that, on each run on the Timer's thread, hands the view refresh to the activity's UI
 * thread through IsmChannelRefreshRunnable, because views may only be changed there.
 */
package com.dji.video.settings;

import java.util.TimerTask;

class IsmChannelRefreshTimerTask extends TimerTask {
    final ISMChannelSettingsActivity activity;

    IsmChannelRefreshTimerTask(ISMChannelSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new IsmChannelRefreshRunnable(this));
    }
}
