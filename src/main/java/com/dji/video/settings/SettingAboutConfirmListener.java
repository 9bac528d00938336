/*
 * Dialog button handler for confirming: it closes the dialog and then calls the activity's
 * openUpgradePage.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class SettingAboutConfirmListener implements DialogInterface.OnClickListener {

    final SettingAboutActivity activity;

    SettingAboutConfirmListener(SettingAboutActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is dismissed first, so it is no longer showing when the upgrade page opens.
        activity.openUpgradePage();
    }
}
