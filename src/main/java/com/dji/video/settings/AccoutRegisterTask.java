/*
 * Runs account registration as an AsyncTask. The progress dialog is shown on the UI thread first,
 * then accountService.register is called in the background with the activity's stored credentials.
 */
package com.dji.video.settings;

import android.os.AsyncTask;

public class AccoutRegisterTask extends AsyncTask<Void, Void, Void> {

    final NewAccoutRegisterActivity activity;

    public AccoutRegisterTask(NewAccoutRegisterActivity activity) {
        super();
        this.activity = activity;
    }

    protected Void registerAccount(Void... args) {
        activity.accountService.register(activity.userName, activity.password);

        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return registerAccount(args);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        // progressDialog is used here without a check, so the activity must create it before
        // starting the task.
        activity.progressDialog.show();
    }

}
