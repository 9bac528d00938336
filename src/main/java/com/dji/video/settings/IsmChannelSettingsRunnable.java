/*
 * Runnable that, when run, has the ISM channel screen mark its currently checked channel again.
 */
package com.dji.video.settings;

class IsmChannelSettingsRunnable implements Runnable {
    final ISMChannelSettingsActivity activity;

    IsmChannelSettingsRunnable(ISMChannelSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshCheckedChannel();
    }
}
