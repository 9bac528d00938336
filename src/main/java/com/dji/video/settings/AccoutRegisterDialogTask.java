/*
 * Registers an account off the UI thread. onPreExecute shows the activity's progress dialog, then
 * doInBackground calls accountService.register with the activity's userName and password.
 */
package com.dji.video.settings;

import android.os.AsyncTask;

public class AccoutRegisterDialogTask extends AsyncTask<Void, Void, Void> {

    final NewAccoutRegisterActivity dialog;

    public AccoutRegisterDialogTask(NewAccoutRegisterActivity dialog) {
        super();
        this.dialog = dialog;
    }

    protected Void registerAccount(Void... args) {
        dialog.accountService.register(dialog.userName, dialog.password);

        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return registerAccount(args);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown without a null check, so progressDialog must be set before execute
        // is called.
        dialog.progressDialog.show();
    }

}
