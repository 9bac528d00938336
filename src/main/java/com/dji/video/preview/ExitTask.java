/*
 * Shutdown sequence. The videoDecoder null check makes a second run do nothing, and the process
 * ends with System.exit once the decoder, tone player, native layer and modules are released.
 */
package com.dji.video.preview;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.auth.WarningTonePlayer;

class ExitTask implements Runnable {
    final VideoViewActivity activity;

    ExitTask(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.videoDecoder != null) {
            this.activity.videoDecoder.stopVideoDecoder();
            // Cleared right away so a repeated run of this task skips the whole sequence.
            this.activity.videoDecoder = null;
            WarningTonePlayer.getInstance(this.activity.context).release();
            CamController.native_unInit();
            this.activity.releaseModules();
            GlobalState.paused = false;
            this.activity.finish();
            // Ends the process, so nothing after finish gets a chance to run.
            System.exit(0);
        }
    }
}
