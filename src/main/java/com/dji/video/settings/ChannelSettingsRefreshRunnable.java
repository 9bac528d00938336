/*
 * Runnable that calls refreshChannelState on the ChannelSettings it holds, on whatever thread
 * executes it.
 */
package com.dji.video.settings;

class ChannelSettingsRefreshRunnable implements Runnable {

    final ChannelSettings settings;

    ChannelSettingsRefreshRunnable(ChannelSettings settings) {
        super();
        this.settings = settings;
    }

    public void run() {
        settings.refreshChannelState();
    }
}
