/*
 * Dialog button handler that dismisses the dialog and then finishes the registration activity.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

import com.dji.video.R;

class AccoutRegisterCloseListener implements DialogInterface.OnClickListener {
    final NewAccoutRegisterActivity activity;

    AccoutRegisterCloseListener(NewAccoutRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
        // overridePendingTransition has to come right after finish() so the push-left pair
        // replaces the default exit animation.
        this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
