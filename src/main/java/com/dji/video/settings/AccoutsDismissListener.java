/*
 * Dialog button handler that just closes the clicked dialog and keeps the activity running.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class AccoutsDismissListener implements DialogInterface.OnClickListener {

    final NewAccoutsActivity activity;

    AccoutsDismissListener(NewAccoutsActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
