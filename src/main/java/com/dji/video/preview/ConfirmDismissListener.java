package com.dji.video.preview;

import android.content.DialogInterface;

/**
 * The exit dialog's OK: closes the dialog and runs ExitTask.
 */
class ConfirmDismissListener implements DialogInterface.OnClickListener {
    final VideoViewActivity activity;

    ConfirmDismissListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // ExitTask runs right here on the click's thread, not on a new one.
        new ExitTask(this.activity).run();
    }
}
