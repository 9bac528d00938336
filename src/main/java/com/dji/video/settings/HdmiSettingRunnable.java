/*
 * Runnable that, when run, makes the HDMI settings activity refresh its preference summaries.
 */
package com.dji.video.settings;

class HdmiSettingRunnable implements Runnable {
    final HDMISettingActivity activity;

    HdmiSettingRunnable(HDMISettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.updateSummaries();
    }
}
