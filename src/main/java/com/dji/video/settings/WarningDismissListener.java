/*
 * Dialog button handler that dismisses the activity's timeoutDialog field, not the dialog passed
 * in to onClick.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class WarningDismissListener implements DialogInterface.OnClickListener {
    final WarningSettingsActivity activity;

    WarningDismissListener(WarningSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.timeoutDialog.dismiss();
    }
}
