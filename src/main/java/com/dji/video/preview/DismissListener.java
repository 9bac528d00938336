package com.dji.video.preview;

import android.content.DialogInterface;

/**
 * The exit dialog's Cancel: only closes the dialog.
 */
class DismissListener implements DialogInterface.OnClickListener {
    /**
     * Held but never read; Cancel needs nothing from the activity.
     */
    final VideoViewActivity activity;

    DismissListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
