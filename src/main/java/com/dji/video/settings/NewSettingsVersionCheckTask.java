/*
 * Checks the server for a newer app version. onPreExecute shows a progress dialog with a checking
 * message, doInBackground calls fetchVersionInfo, and then checkRunnable is posted to the
 * activity's uiHandler to act on the result.
 */
package com.dji.video.settings;

import android.os.AsyncTask;
import android.util.Log;

import com.dji.video.R;

public class NewSettingsVersionCheckTask extends AsyncTask<Void, Void, Void> {

    final NewSettingsAboutActivity activity;

    public NewSettingsVersionCheckTask(NewSettingsAboutActivity activity) {
        super();
        this.activity = activity;
    }

    protected Void checkServerVersion(Void... args) {
        Log.d("NewSettingsAboutActivity", "doInBackground");
        activity.fetchVersionInfo();
        Log.d("NewSettingsAboutActivity", " getServerVerCode done");
        // Posting through uiHandler, with a 10 ms delay, runs the follow-up on the handler's
        // thread instead of this background thread. The task itself returns null.
        activity.uiHandler.postDelayed(activity.checkRunnable, 10);
        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return checkServerVersion(args);
    }

    @Override
    protected void onPreExecute() {
        Log.d("NewSettingsAboutActivity", "onPreExecute");
        super.onPreExecute();
        activity.progressDialog.setMessage(activity.getString(R.string.about_checking_new_version));
        // A tap outside the dialog cannot close it while the check runs.
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.show();
    }

}
