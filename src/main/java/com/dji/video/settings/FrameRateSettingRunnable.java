/*
 * Runnable that reloads the frame-rate screen's state by calling the activity's loadState when it
 * runs.
 */
package com.dji.video.settings;

class FrameRateSettingRunnable implements Runnable {
    final FrameRateSettingActivity activity;

    FrameRateSettingRunnable(FrameRateSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.loadState();
    }
}
