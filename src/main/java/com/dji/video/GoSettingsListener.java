/*
 * Positive-button handler for the ADB-disabled dialog: it opens the system developer settings
 * through the activity, then dismisses the dialog.
 */
package com.dji.video;

import android.content.DialogInterface;

class GoSettingsListener implements DialogInterface.OnClickListener {

        final LightbrigeActivity activity;

    GoSettingsListener(LightbrigeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openDevSettings();
        dialog.dismiss();
     }

}
