package com.dji.video.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;

class FrameRateSetTask extends AsyncTask {
    final FrameRateSettingActivity activity;
    private final int rate;

    FrameRateSetTask(FrameRateSettingActivity activity, int rate) {
        super();
        this.activity = activity;
        this.rate = rate;
    }

    /**
     * Only a result of 0 counts as success. Then the rate is stored in the target's StreamConfig
     * field: streamType for type 3 (720p), channelId for type 2 (1080p).
     */
    @Override
    protected Object doInBackground(Object... params) {
        int result = CamController.setRefreshRate_sync(this.activity.frameRateType, this.rate, 2000);
        if(result == 0) {
            if(this.activity.frameRateType == 3) {
                StreamConfig.getInstance().streamType = this.rate;
            }

            if(this.activity.frameRateType == 2) {
                StreamConfig.getInstance().channelId = this.rate;
            }
        }

        return Integer.valueOf(result);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.activity.pal50HzPref.setEnabled(true);
        // onPreExecute disables both frame-rate boxes so a second request cannot start while one is
        // pending. onPostExecute always enables them again. Only a result of 0 counts as success,
        // and only then are the checkboxes refreshed.
        this.activity.ntsc60HzPref.setEnabled(true);
        if(((Integer)result).intValue() != 0) {
            GlobalState.showToast(this.activity.context, this.activity.context.getResources().getString(R.string.hint_settings_failed), Toast.LENGTH_SHORT);
        } else {
            GlobalState.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.hint_settings_succ), Toast.LENGTH_SHORT);
            this.activity.updateCheckBoxes(this.rate);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        this.activity.pal50HzPref.setEnabled(false);
        this.activity.ntsc60HzPref.setEnabled(false);
        super.onPreExecute();
    }
}
