package com.dji.video.settings;

import android.os.AsyncTask;

public class NewAccoutRegisterTask extends AsyncTask {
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
    protected Object doInBackground(Object... params) {
        return this.registerAccount();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.progressDialog.show();
    }
}
