/*
 * Runnable that calls onCheckVersionResult on the about activity, on whatever thread runs it.
 */
package com.dji.video.settings;

class SettingAboutRefreshRunnable implements Runnable {
    final SettingAboutActivity activity;

    SettingAboutRefreshRunnable(SettingAboutActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        activity.onCheckVersionResult();
    }
}
