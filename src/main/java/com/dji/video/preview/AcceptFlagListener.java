/*
 * Dialog button handler that sets GlobalState.paused. VideoHandler then skips showFullHdDialog
 * until a message with arg1 0 clears the flag.
 */
package com.dji.video.preview;

import android.content.DialogInterface;

import com.dji.video.GlobalState;

class AcceptFlagListener implements DialogInterface.OnClickListener {
    final VideoViewActivity activity;

    AcceptFlagListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        GlobalState.paused = true;
        dialog.dismiss();
    }
}
