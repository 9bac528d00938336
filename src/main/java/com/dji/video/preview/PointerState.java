package com.dji.video.preview;

/**
 * Carries a new preview size through message 13 of VideoHandler.
 */
class PointerState {
    final VideoViewActivity activity;
    float touchX;
    float touchY;

    PointerState(VideoViewActivity activity) {
        this.activity = activity;
    }
}
