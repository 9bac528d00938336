/*
 * Sends the OSD show flag to the camera through CamController.setOSD_show_sync on a background
 * thread. The OSD checkbox is disabled in onPreExecute so it cannot be toggled while the request
 * is pending. In onPostExecute the box is enabled again, and on success it is checked for any
 * nonzero flag, the flag goes to StreamConfig.setActive, and a success toast appears.
 */
package com.dji.video.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;

class HdmiOsdSetTask extends AsyncTask {
    final HDMISettingActivity activity;
    private final int osdShow;

    HdmiOsdSetTask(HDMISettingActivity activity, int osdShow) {
        super();
        this.activity = activity;
        this.osdShow = osdShow;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return Integer.valueOf(CamController.setOSD_show_sync(this.osdShow, 2000));
    }

    @Override
    protected void onPostExecute(Object result) {
        this.activity.dispOsdPref.setEnabled(true);
        // Here only a negative result is a failure, so a result of 0 or, for example, 1 both count
        // as success.
        if(((Integer)result).intValue() < 0) {
            GlobalState.showToast(this.activity.context, this.activity.context.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
        } else {
            if(this.osdShow == 0) {
                this.activity.dispOsdPref.setChecked(false);
            } else {
                this.activity.dispOsdPref.setChecked(true);
            }

            StreamConfig.getInstance().setActive(this.osdShow);
            GlobalState.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.hint_settings_succ), Toast.LENGTH_SHORT);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        this.activity.dispOsdPref.setEnabled(false);
        super.onPreExecute();
    }
}
