/*
 * Closes the dialog whose button was clicked, whichever button it was, while holding the
 * registering activity it was created for.
 */
package com.dji.video.settings;

import android.content.DialogInterface;

/**
 * Dialog dismiss监听器，用于对话框关闭时的回调
 */
class AccountRegisterDismissListener implements DialogInterface.OnClickListener {
    final NewAccoutRegisterActivity activity;

    AccountRegisterDismissListener(NewAccoutRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
