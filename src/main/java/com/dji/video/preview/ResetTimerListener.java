/*
 * Timeout-dialog button handler that restarts the native receive timer. It dismisses the
 * activity's stored timeoutDialogRef rather than the dialog it is given.
 */
package com.dji.video.preview;

import android.content.DialogInterface;

import com.dji.video.CamController;

class ResetTimerListener implements DialogInterface.OnClickListener {
    final VideoViewActivity activity;

    ResetTimerListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        CamController.native_resetRecvTimer();
        this.activity.timeoutDialogRef.dismiss();
    }
}
