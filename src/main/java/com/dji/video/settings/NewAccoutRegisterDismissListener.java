/*
 * Click handler for a registration screen dialog that only dismisses the dialog and keeps the
 * activity open.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class NewAccoutRegisterDismissListener implements DialogInterface.OnClickListener {
    final NewAccoutRegisterActivity activity;

    NewAccoutRegisterDismissListener(NewAccoutRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
