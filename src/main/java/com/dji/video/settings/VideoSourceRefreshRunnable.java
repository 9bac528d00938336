/*
 * Runnable that calls refreshSourceState on the video source activity, on whatever thread runs it.
 */
package com.dji.video.settings;

class VideoSourceRefreshRunnable implements Runnable {
    final VideoSourceSettingActivity activity;

    VideoSourceRefreshRunnable(VideoSourceSettingActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        activity.refreshSourceState();
    }
}
