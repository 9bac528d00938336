/*
 * Dialog button handler that closes the dialog and then finishes the accounts activity.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

import com.dji.video.R;

class AccoutsExitListener implements DialogInterface.OnClickListener {

    final NewAccoutsActivity activity;

    AccoutsExitListener(NewAccoutsActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
        // This runs immediately after finish so that the push-left transition is used for leaving
        // the screen.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
