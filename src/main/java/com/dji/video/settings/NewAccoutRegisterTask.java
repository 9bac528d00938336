/*
 * Registers an account on a background thread using the activity's accountService, user name and
 * password, after showing the progress dialog. No onPostExecute is defined, so closing the dialog
 * is left to other code such as NewAccoutRegisterReceiver.
 */
package com.dji.video.settings;

import android.os.AsyncTask;

public class NewAccoutRegisterTask extends AsyncTask<Void, Void, Void> {
    final NewAccoutRegisterActivity activity;

    public NewAccoutRegisterTask(NewAccoutRegisterActivity activity) {
        super();
        this.activity = activity;
    }

    protected Void registerAccount(Void... params) {
        this.activity.accountService.register(this.activity.userName, this.activity.password);
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.registerAccount();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown in onPreExecute on the UI thread, before the background call to
        // register starts.
        this.activity.progressDialog.show();
    }
}
