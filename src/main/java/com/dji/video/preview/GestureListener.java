/*
 * Gestures on the preview. A double tap toggles the frequency/SNR view, and a single tap records
 * the touch time, sends a channel setting and toggles the bars unless the activity is paused.
 */
package com.dji.video.preview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dji.video.auth.Utils;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final VideoViewActivity activity;

    GestureListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    public boolean onDoubleTap(MotionEvent e) {
        // In slave mode, a double tap always hides the view.
        if (Utils.isSlaveMode()) {
            this.activity.hideFreqView();
        } else if (this.activity.freqSnrView.getVisibility() == View.VISIBLE) {
            this.activity.hideFreqView();
        } else {
            this.activity.showFreqView();
        }
        // SimpleOnGestureListener's default returns false, so the event is reported as not
        // consumed.
        return super.onDoubleTapEvent(e);
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        this.activity.lastTouchTime = Utils.getCurrentTime();
        // Sent on every confirmed single tap, even while paused.
        Utils.setMscChannel(6, 2, 11);
        if (!this.activity.paused) {
            this.activity.toggleBars();
        }
        return super.onSingleTapConfirmed(e);
    }
}
