/*
 * Cancel handler for the update prompt on the about screen; it only dismisses the dialog and does
 * nothing else.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class AboutUpdateCancelListener implements DialogInterface.OnClickListener {
    final NewSettingsAboutActivity activity;

    AboutUpdateCancelListener(NewSettingsAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
