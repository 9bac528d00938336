/*
 * Dialog button handler that resets the native receive timer and rebuilds the activity's decoder
 * before closing the dialog.
 */
package com.dji.video.preview;

import android.content.DialogInterface;

import com.dji.video.CamController;

class CloseViewListener implements DialogInterface.OnClickListener {
    final VideoViewActivity activity;

    CloseViewListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        CamController.native_resetRecvTimer();
        this.activity.restartDecoder();
        dialog.dismiss();
    }
}
