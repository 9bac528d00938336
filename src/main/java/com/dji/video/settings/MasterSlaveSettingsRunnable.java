/*
 * Runnable that calls refreshState on the master/slave settings when run, so a refresh can be
 * queued.
 */
package com.dji.video.settings;

class MasterSlaveSettingsRunnable implements Runnable {
    final MasterSlaveSettings settings;

    MasterSlaveSettingsRunnable(MasterSlaveSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        this.settings.refreshState();
    }
}
