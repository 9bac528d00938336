/*
 * OK-button handler for the unsupported-version dialog: it dismisses the dialog, then finishes the
 * owning LightbrigeActivity.
 */
package com.dji.video;

import android.content.DialogInterface;

class VersionDialogListener implements DialogInterface.OnClickListener {

    final LightbrigeActivity activity;

    VersionDialogListener(LightbrigeActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {  
        dialog.dismiss();
        activity.finish();
    }
}
