/*
 * Dialog button handler that only closes the clicked dialog and leaves the about screen open.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class SettingAboutCancelListener implements DialogInterface.OnClickListener {

    final SettingAboutActivity activity;

    SettingAboutCancelListener(SettingAboutActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
