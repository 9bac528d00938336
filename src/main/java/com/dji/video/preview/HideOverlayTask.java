package com.dji.video.preview;

import android.view.View;

/**
 * Runs when linkOk flips: frames coming in hide the progress bar and open the controls (message
 * 0), frames gone shows the progress bar again.
 */
class HideOverlayTask implements Runnable {
    final VideoViewActivity activity;

    HideOverlayTask(VideoViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Changes views, so it must run on the UI thread.
     */
    public void run() {
        if (this.activity.linkOk) {
            // INVISIBLE keeps the bar's layout space, so toggling never shifts other views.
            this.activity.connProgressBar.setVisibility(View.INVISIBLE);
            this.activity.uiHandler.sendEmptyMessage(0);
        } else {
            this.activity.connProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
