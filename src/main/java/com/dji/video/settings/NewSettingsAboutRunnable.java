/*
 * Runnable that passes control to the about activity's onCheckVersionResult when run, so the check
 * result can be handled later.
 */
package com.dji.video.settings;

class NewSettingsAboutRunnable implements Runnable {
    final NewSettingsAboutActivity activity;

    NewSettingsAboutRunnable(NewSettingsAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.onCheckVersionResult();
    }
}
