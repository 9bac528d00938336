/*
 * Dialog button handler that closes the dialog and then finishes the owning activity.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

import com.dji.video.R;

class AccoutRegisterExitListener implements DialogInterface.OnClickListener {

    final NewAccoutRegisterActivity dialog;

    AccoutRegisterExitListener(NewAccoutRegisterActivity dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog1, int which) {
        dialog1.dismiss();
        dialog.finish();
        // This call comes right after finish, so the push-left animations play as the activity
        // leaves.
        dialog.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
