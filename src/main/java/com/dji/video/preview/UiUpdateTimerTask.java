package com.dji.video.preview;

import android.os.Message;

import com.dji.video.bean.OsdBean;
import com.dji.video.bean.OsdStatusBean;

import java.util.TimerTask;

/**
 * Every 200 ms: follows the link state and refreshes both status bars from the beans.
 */
class UiUpdateTimerTask extends TimerTask {
    final VideoViewActivity activity;

    UiUpdateTimerTask(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Runs on the timer thread, unlike the bar update posted below.
        this.activity.updateLinkState();
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // The beans are read when the UI thread runs this, not when the timer fired.
                activity.flyStatusBar.updateStatus(OsdStatusBean.getInstance(), OsdBean.getInstance(), activity.getScreenRotation());
            }
        });
        // dispatchStatus reads the event type at offset 2: type 7 event 2 is the flight status,
        // type 16 the photo info.
        this.activity.uiHandler.sendMessage(Message.obtain(null, 1, 1, 7, new byte[] {0, 0, 2, 0}));
        // The fields are what 1, arg1 1, arg2 the type and obj the payload; fresh arrays every
        // tick.
        this.activity.uiHandler.sendMessage(Message.obtain(null, 1, 1, 16, new byte[0]));
    }
}
