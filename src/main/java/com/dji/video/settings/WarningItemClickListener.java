/*
 * Passes the clicked item's position to saveStandbyTimeout, so the order of the list decides which
 * timeout is saved.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class WarningItemClickListener implements DialogInterface.OnClickListener {
    final WarningSettingsActivity activity;

    WarningItemClickListener(WarningSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.saveStandbyTimeout(which);
    }
}
