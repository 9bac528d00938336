/*
 * Runnable that calls refreshSelection on the all-channel settings activity, on whatever thread
 * runs or posts it.
 */
package com.dji.video.settings;

class AllChannelRefreshRunnable implements Runnable {
    final AllChannelSettingsActivity activity;

    AllChannelRefreshRunnable(AllChannelSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        activity.refreshSelection();
    }
}
