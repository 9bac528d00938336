/*
 * Negative-button handler for the ADB-disabled dialog: it dismisses the dialog, then finishes the
 * owning LightbrigeActivity.
 */
package com.dji.video;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final LightbrigeActivity activity;

    CancelDialogListener(LightbrigeActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {  
        dialog.dismiss();
        activity.finish();
    }
}
