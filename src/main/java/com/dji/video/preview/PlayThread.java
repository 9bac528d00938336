package com.dji.video.preview;

/**
 * Started when the link comes up: builds the decoder's codec so that video plays.
 */
class PlayThread extends Thread {
    final VideoViewActivity activity;

    PlayThread(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Same local copy as PlayRunnable; with no decoder the thread just ends.
        VideoDecoder decoder = this.activity.videoDecoder;
        if (decoder != null) {
            decoder.initCodec();
        }
    }
}
