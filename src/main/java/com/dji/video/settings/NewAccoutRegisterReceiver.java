/*
 * Receives the cloud result broadcast for the registration screen. On a matching action it reads
 * the result code, closes the activity's progress dialog if it is still showing, and passes the
 * code to the activity's handleResultCode.
 */
package com.dji.video.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NewAccoutRegisterReceiver extends BroadcastReceiver {
    final NewAccoutRegisterActivity activity;

    public NewAccoutRegisterReceiver(NewAccoutRegisterActivity activity) {
        super();
        this.activity = activity;
        Log.d("AccoutRegisterActivity", "RegisterCloundReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AccoutRegisterActivity", "OnReceiver");
        String action = intent.getAction();
        Log.d("AccoutRegisterActivity", "recvAction = " + action);
        // The action is matched without regard to case, and a null action fails the match instead
        // of throwing.
        if("android.intent.action.cloundreslut".equalsIgnoreCase(action)) {
            // -1 is the fallback when the broadcast carries no CloundResultKey extra, and it still
            // reaches handleResultCode.
            int result = intent.getIntExtra("CloundResultKey", -1);
            Log.d("AccoutRegisterActivity", "result = " + result);
            // The null and isShowing checks let a result arrive safely after the dialog was
            // dismissed or if it was never made.
            if(this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }

            this.activity.handleResultCode(result);
        }

    }
}
