package com.dji.video.preview;

/**
 * Carries a new preview size through message 13 of VideoHandler.
 */
class VideoSize {
    final VideoViewActivity activity;
    /**
     * Both start at 0 until the sender fills them in.
     */
    float width;
    float height;

    VideoSize(VideoViewActivity activity) {
        this.activity = activity;
    }
}
