/*
 * Dialog button handler whose only effect is to close the dialog that was clicked.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

class AccoutsDialogDismissListener implements DialogInterface.OnClickListener {

    final AccoutsActivityDialog dialog;

    AccoutsDialogDismissListener(AccoutsActivityDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog1, int which) {
        dialog1.dismiss();
    }

}
