/*
 * Listens for the registration result broadcast. When it arrives, the owning activity's progress
 * dialog is closed if it is still showing, and the integer result is passed to the activity's
 * handleResultCode.
 */
package com.dji.video.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AccoutRegisterDialogResultReceiver extends BroadcastReceiver {

    final NewAccoutRegisterActivity dialog;

    public AccoutRegisterDialogResultReceiver(NewAccoutRegisterActivity dialog) {
        super();
        this.dialog = dialog;
        Log.d("AccoutRegisterActivity", "RegisterCloundReceiver");
    }

    public void onReceive(Context context, Intent intent) {
        Log.d("AccoutRegisterActivity", "OnReceiver");

        String action = intent.getAction();
        Log.d("AccoutRegisterActivity", "recvAction = " + action);
        // The action is matched case-insensitively, and any other action is ignored.
        if ("android.intent.action.cloundreslut".equalsIgnoreCase(action)) {
            // If the extra is missing, -1 is used and still passed on to handleResultCode.
            int resultCode = intent.getIntExtra("CloundResultKey", -1);
            Log.d("AccoutRegisterActivity", "result = " + resultCode);
            // The checks let a result arrive before the dialog exists, or after it was closed,
            // without failing.
            if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
                dialog.progressDialog.dismiss();
            }
            dialog.handleResultCode(resultCode);
        }
    }

}
