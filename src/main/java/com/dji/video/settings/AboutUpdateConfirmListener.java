/*
 * Confirm handler for the update prompt: it dismisses the dialog first and then asks the about
 * activity to open its upgrade page.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class AboutUpdateConfirmListener implements DialogInterface.OnClickListener {
    final NewSettingsAboutActivity activity;

    AboutUpdateConfirmListener(NewSettingsAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.openUpgradePage();
    }
}
