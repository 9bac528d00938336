/*
 * Runnable that calls updateTimeoutSummary with 0 and then updateWarningTimeText on the warning
 * settings activity.
 */
package com.dji.video.settings;

class WarningRefreshRunnable implements Runnable {
    final WarningSettingsActivity activity;

    WarningRefreshRunnable(WarningSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        activity.updateTimeoutSummary(0);
        activity.updateWarningTimeText();
    }
}
