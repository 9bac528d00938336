package com.dji.video.preview;

import android.widget.Toast;

import com.dji.video.GlobalState;
import com.dji.video.R;

/**
 * Tells once per screen that the unit works as a slave, when its first config packet says so.
 */
class AdvancedModeToastTask implements Runnable {
    final VideoViewActivity activity;

    AdvancedModeToastTask(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // The application context is not tied to this activity's lifecycle, so the toast can
        // outlive it.
        GlobalState.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.toast_slave_mode_hint), Toast.LENGTH_LONG);
    }
}
