/*
 * Click handler for the about screen's up-to-date dialog; clicking only dismisses that dialog.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class AboutUpToDateDismissListener implements DialogInterface.OnClickListener {
    final NewSettingsAboutActivity activity;

    AboutUpToDateDismissListener(NewSettingsAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
