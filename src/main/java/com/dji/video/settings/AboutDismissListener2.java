package com.dji.video.settings;

import android.content.DialogInterface;

class AboutDismissListener2 implements DialogInterface.OnClickListener {
    final NewSettingsAboutActivity activity;

    AboutDismissListener2(NewSettingsAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
