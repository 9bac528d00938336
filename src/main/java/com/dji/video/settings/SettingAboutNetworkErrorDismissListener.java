/*
 * Dialog button handler that closes the clicked dialog and does nothing else, leaving the about
 * activity open.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class SettingAboutNetworkErrorDismissListener implements DialogInterface.OnClickListener {
    final SettingAboutActivity activity;

    SettingAboutNetworkErrorDismissListener(SettingAboutActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
