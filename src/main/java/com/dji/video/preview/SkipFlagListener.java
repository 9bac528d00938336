/*
 * Dialog button handler that sets the activity's skipFlag and closes the dialog.
 */
package com.dji.video.preview;

import android.content.DialogInterface;

class SkipFlagListener implements DialogInterface.OnClickListener {
    final VideoViewActivity activity;

    SkipFlagListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        this.activity.skipFlag = true;
        dialog.dismiss();
    }
}
