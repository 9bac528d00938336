/*
 * Runnable that shows the result of a settings command as a toast. It cancels any toast still on
 * screen first.
 */
package com.dji.video.preview;

import android.widget.Toast;

import com.dji.video.GlobalState;
import com.dji.video.R;

class SettingsResultTask implements Runnable {
    final VideoViewActivity activity;
    private final int result;
    private final int sequence;

    SettingsResultTask(VideoViewActivity activity, int sequence, int result) {
        this.activity = activity;
        this.sequence = sequence;
        this.result = result;
    }

    public void run() {
        if (this.activity.toast != null) {
            this.activity.toast.cancel();
        }
        // sequence 127 shows no result hint
        if (this.sequence != 127) {
            // Only 0 counts as success; every other result shows the failure hint.
            if (this.result == 0) {
                GlobalState.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.hint_settings_succ), Toast.LENGTH_SHORT);
            } else {
                GlobalState.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.hint_settings_failed), Toast.LENGTH_SHORT);
            }
        }
    }
}
