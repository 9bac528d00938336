/*
 * Receives the login result broadcast. It hides the activity's progress dialog when it is visible
 * and hands the result code to handleResultCode.
 */
package com.dji.video.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AccoutsResultReceiver extends BroadcastReceiver {

    final NewAccoutsActivity activity;

    public AccoutsResultReceiver(NewAccoutsActivity activity) {
        super();
        this.activity = activity;
        Log.d("AccoutsActivity", "LoginCloundReceiver");
    }

    public void onReceive(Context context, Intent intent) {
        Log.d("AccoutsActivity", "OnReceiver");

        String action = intent.getAction();
        Log.d("AccoutsActivity", "recvAction = " + action);
        // The action is compared ignoring case, so broadcasts with any other action do nothing.
        if ("android.intent.action.cloundreslut".equalsIgnoreCase(action)) {
            // An intent without the extra gives -1, which is forwarded like any other code.
            int resultCode = intent.getIntExtra("CloundResultKey", -1);
            Log.d("AccoutsActivity", "result = " + resultCode);
            // These guards tolerate a dialog that is null or already closed.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.handleResultCode(resultCode);
        }
    }

}
