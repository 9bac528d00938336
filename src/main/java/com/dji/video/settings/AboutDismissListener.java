package com.dji.video.settings;

import android.content.DialogInterface;

class AboutDismissListener implements DialogInterface.OnClickListener {
    final NewSettingsAboutActivity activity;

    AboutDismissListener(NewSettingsAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
