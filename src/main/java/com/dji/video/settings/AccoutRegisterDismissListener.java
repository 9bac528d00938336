/*
 * Dialog button handler that only closes the clicked dialog and leaves the registration activity
 * open.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class AccoutRegisterDismissListener implements DialogInterface.OnClickListener {

    final NewAccoutRegisterActivity dialog;

    AccoutRegisterDismissListener(NewAccoutRegisterActivity dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog1, int which) {
        dialog1.dismiss();
    }

}
