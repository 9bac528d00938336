/*
 * Logs in on a background thread with the user name and password held by the activity, and shows
 * the activity's progress dialog first. There is no onPostExecute, so the dialog stays up until
 * something else closes it, such as NewAccoutLoginReceiver.
 */
package com.dji.video.settings;

import android.os.AsyncTask;

public class NewAccoutLoginTask extends AsyncTask<Void, Void, Void> {
    final NewAccoutsActivity activity;

    public NewAccoutLoginTask(NewAccoutsActivity activity) {
        super();
        this.activity = activity;
    }

    protected Void loginAccount(Void... params) {
        this.activity.accountHelper.login(this.activity.userName, this.activity.password);
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.loginAccount();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread, so the dialog can be shown here before the
        // background work starts.
        this.activity.progressDialog.show();
    }
}
