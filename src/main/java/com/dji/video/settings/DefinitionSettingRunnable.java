/*
 * Runnable that calls loadState on the definition setting activity when run, so a state reload can
 * be queued.
 */
package com.dji.video.settings;

class DefinitionSettingRunnable implements Runnable {
    final DefinitionSettingActivity activity;

    DefinitionSettingRunnable(DefinitionSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.loadState();
    }
}
