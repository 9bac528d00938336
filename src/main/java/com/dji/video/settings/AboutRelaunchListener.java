package com.dji.video.settings;

import android.content.DialogInterface;

class AboutRelaunchListener implements DialogInterface.OnClickListener {
    final NewSettingsAboutActivity activity;

    AboutRelaunchListener(NewSettingsAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.openUpgradePage();
    }
}
