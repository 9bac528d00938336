/*
 * Click handler for the about screen's check-failed dialog that only dismisses the dialog and does
 * nothing else.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class AboutCheckFailDismissListener implements DialogInterface.OnClickListener {
    final NewSettingsAboutActivity activity;

    AboutCheckFailDismissListener(NewSettingsAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
