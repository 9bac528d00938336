/*
 * Logs in off the UI thread. onPreExecute shows the dialog's progress indicator, then
 * doInBackground calls accountManager.login with the stored userName and password.
 */
package com.dji.video.settings;

import android.os.AsyncTask;

public class AccoutsDialogLoginTask extends AsyncTask<Void, Void, Void> {

    final AccoutsActivityDialog dialog;

    public AccoutsDialogLoginTask(AccoutsActivityDialog dialog) {
        super();
        this.dialog = dialog;
    }

    protected Void loginAccount(Void... args) {
        dialog.accountManager.login(dialog.userName, dialog.password);

        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return loginAccount(args);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The task needs progressDialog to be non-null before it is executed, because it is shown
        // unchecked.
        dialog.progressDialog.show();
    }

}
