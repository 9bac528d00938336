/*
 * Refreshes five summaries on the settings activity in one pass: channel, definition,
 * master/slave, video source and unit. It runs on whatever thread executes it.
 */
package com.dji.video.settings;

class SettingsRefreshRunnable implements Runnable {
    final SettingsActivity activity;

    SettingsRefreshRunnable(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        activity.updateChannelSummary();
        activity.updateDefinitionSummary();
        activity.updateMasterSlaveSummary();
        activity.updateVideoSourceSummary();
        activity.updateUnitSummary();
    }
}
