package com.dji.video.preview;

import java.util.TimerTask;

/**
 * Every second: raises the warnings from the beans, refreshes the frequency view and counts the
 * status bars down to hiding.
 */
class RefreshTimerTask extends TimerTask {
    final VideoViewActivity activity;

    RefreshTimerTask(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.sendRcStateMessage();
        this.activity.sendOsdMessage();
        this.activity.sendCompassMessage();
        this.activity.uiHandler.sendEmptyMessage(4);
        // 0 means no countdown; hideBars fires only on the tick that takes it from 1 to 0.
        if (this.activity.barHideDelay > 0 && --this.activity.barHideDelay == 0) {
            // Timer tasks run off the UI thread, so hideBars is posted there.
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.hideBars();
                }
            });
        }
    }
}
