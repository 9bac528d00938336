/*
 * Performs login in the background. onPreExecute shows the progress dialog, then doInBackground
 * calls accountHelper.login with the activity's userName and password.
 */
package com.dji.video.settings;

import android.os.AsyncTask;

public class AccoutsLoginTask extends AsyncTask<Void, Void, Void> {

    final NewAccoutsActivity activity;

    public AccoutsLoginTask(NewAccoutsActivity activity) {
        super();
        this.activity = activity;
    }

    protected Void loginAccount(Void... args) {
        activity.accountHelper.login(activity.userName, activity.password);

        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return loginAccount(args);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No null check is made here, so the activity must create progressDialog before it calls
        // execute.
        activity.progressDialog.show();
    }

}
