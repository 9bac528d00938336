/*
 * Runnable that calls refreshStatus on the mode settings activity when it runs.
 */
package com.dji.video.settings;

class ModeSettingsRunnable implements Runnable {
    final ModeSettingsActivity activity;

    ModeSettingsRunnable(ModeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshStatus();
    }
}
