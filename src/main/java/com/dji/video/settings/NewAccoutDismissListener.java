/*
 * Click handler for a dialog on the accounts screen that only dismisses the dialog and leaves the
 * activity open.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class NewAccoutDismissListener implements DialogInterface.OnClickListener {
    final NewAccoutsActivity activity;

    NewAccoutDismissListener(NewAccoutsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
