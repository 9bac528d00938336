package com.dji.video.preview;

import com.dji.video.CtrlInfoSender;

/**
 * Started by PostConnectTask: asks the unit for its antenna values once a second while the
 * screen lives and the link is up.
 */
class StatusPollThread implements Runnable {
    final VideoViewActivity activity;

    StatusPollThread(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Both conditions are checked only between sleeps, so stopping can lag by up to a second.
        while (!this.activity.isDestroyed() && this.activity.fpgaVisible) {
            CtrlInfoSender.getInstance().requestAntenna();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends polling at once.
                return;
            }
        }
    }
}
