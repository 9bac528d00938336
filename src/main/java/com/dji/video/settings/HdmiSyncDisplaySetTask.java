/*
 * Sets the sync display mode on the camera through CamController.set_sync_display on a background
 * thread. The sync display checkbox is disabled while the call runs and enabled again afterwards.
 * On success the box is checked for any nonzero mode, the mode is stored in StreamConfig's
 * mcsIndex, and a success toast is shown. On failure the send_mcs_failed message appears.
 */
package com.dji.video.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;

class HdmiSyncDisplaySetTask extends AsyncTask {
    final HDMISettingActivity activity;
    private final int displayMode;

    HdmiSyncDisplaySetTask(HDMISettingActivity activity, int displayMode) {
        super();
        this.activity = activity;
        this.displayMode = displayMode;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return Integer.valueOf(CamController.set_sync_display(this.displayMode, 2000));
    }

    @Override
    protected void onPostExecute(Object result) {
        this.activity.syncDisPref.setEnabled(true);
        // Only a negative result is a failure; 0 and any positive value take the success branch,
        // and mode 2, for example, leaves the box checked.
        if(((Integer)result).intValue() < 0) {
            GlobalState.showToast(this.activity.context, this.activity.context.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
        } else {
            if(this.displayMode == 0) {
                this.activity.syncDisPref.setChecked(false);
            } else {
                this.activity.syncDisPref.setChecked(true);
            }

            StreamConfig.getInstance().mcsIndex = this.displayMode;
            GlobalState.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.hint_settings_succ), Toast.LENGTH_SHORT);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        this.activity.syncDisPref.setEnabled(false);
        super.onPreExecute();
    }
}
