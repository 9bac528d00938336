/*
 * Runnable posted 1400 ms after VideoHandler's message 0. It does nothing if the stream was lost
 * in between, which clears fpgaVisible.
 */
package com.dji.video.preview;

import com.dji.video.CtrlInfoSender;
import com.dji.video.auth.WarningTonePlayer;

class PostConnectTask implements Runnable {
    final VideoViewActivity activity;

    PostConnectTask(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.fpgaVisible) {
            WarningTonePlayer.getInstance(this.activity.context).enable();
            CtrlInfoSender.getInstance().sendStartupConfig();
            CtrlInfoSender.getInstance().requestVersions();
            CtrlInfoSender.getInstance().sendDisplayConfig();
            // The controls are resumed before the status poll thread starts.
            this.activity.resumeCtrl();
            new Thread(new StatusPollThread(this.activity)).start();
        }
    }
}
