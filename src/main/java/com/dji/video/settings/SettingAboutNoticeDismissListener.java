/*
 * Dialog button handler that only closes the clicked dialog and keeps the about activity on
 * screen.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class SettingAboutNoticeDismissListener implements DialogInterface.OnClickListener {
    final SettingAboutActivity activity;

    SettingAboutNoticeDismissListener(SettingAboutActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
