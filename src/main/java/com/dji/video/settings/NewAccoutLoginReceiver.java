/*
 * Receives the cloud login result broadcast for the accounts screen. On a matching action it
 * closes the activity's progress dialog if it is still showing and hands the result code to
 * handleResultCode.
 */
package com.dji.video.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NewAccoutLoginReceiver extends BroadcastReceiver {
    final NewAccoutsActivity activity;

    public NewAccoutLoginReceiver(NewAccoutsActivity activity) {
        super();
        this.activity = activity;
        Log.d("AccoutsActivity", "LoginCloundReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AccoutsActivity", "OnReceiver");
        String action = intent.getAction();
        Log.d("AccoutsActivity", "recvAction = " + action);
        // The constant is the receiver of equalsIgnoreCase, so a broadcast with a null action just
        // fails the match.
        if("android.intent.action.cloundreslut".equalsIgnoreCase(action)) {
            // A broadcast without CloundResultKey gives -1, which is still passed on to
            // handleResultCode.
            int result = intent.getIntExtra("CloundResultKey", -1);
            Log.d("AccoutsActivity", "result = " + result);
            // The null and isShowing checks let the result arrive even if the dialog was never
            // created or is already gone.
            if(this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }

            this.activity.handleResultCode(result);
        }

    }
}
