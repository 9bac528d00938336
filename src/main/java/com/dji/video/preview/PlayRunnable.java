package com.dji.video.preview;

import com.dji.video.CamController;

/**
 * Restarts the decoder: the native decoder is reset and the codec is built again.
 */
class PlayRunnable implements Runnable {
    final VideoViewActivity activity;

    PlayRunnable(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Read once into a local so a concurrent clear cannot null it between check and use.
        VideoDecoder decoder = this.activity.videoDecoder;
        if (decoder != null) {
            // The reset always comes before initCodec; with no decoder neither runs.
            CamController.native_resetDecoder();
            decoder.initCodec();
        }
    }
}
