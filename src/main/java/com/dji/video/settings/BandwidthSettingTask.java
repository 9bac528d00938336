/*
 * Applies a bandwidth setting on a background thread and reports the outcome on the UI thread.
 * onPreExecute disables the activity's checkboxes. doInBackground calls the synchronous bandwidth
 * setter and, when that succeeds, sets smooth mode. onPostExecute re-enables the checkboxes, shows
 * a toast, refreshes the checkbox UI and resets StreamConfig's debugFlag.
 */
package com.dji.video.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;

/**
 * 带宽设置任务异步工具类
 * 封装异步任务处理，用于主线程和子线程之间的交互
 */
class BandwidthSettingTask extends AsyncTask<Object, Object, Object> {
    final DefinitionSettingActivity activity;

    private final int bandwidthType;
    private final int bandwidthValue;

    BandwidthSettingTask(DefinitionSettingActivity activity, int bandwidthType, int bandwidthValue) {
        this.activity = activity;
        this.bandwidthType = bandwidthType;
        this.bandwidthValue = bandwidthValue;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // A result of 0 counts as success, and only then is smooth mode changed, so a failed
        // setting leaves smooth mode as it was.
        int result = CamController.setBandWidth_sync(bandwidthType, bandwidthValue, 2000);
        if (result == 0) {
            // Bandwidth type 2 turns smooth mode off (0), and any other type turns it on (1); for
            // example type 2 leads to setSmoothMode(0).
            if (2 == bandwidthType) {
                CamController.setSmoothMode(0);
            } else{
                CamController.setSmoothMode(1);
            }
        }
        // The int is boxed here and cast back to Integer in onPostExecute, so this must stay an
        // int or that cast fails.
        return result;

    }

    /**
     * 在UI线程中处理任务结果，提示并通过updateCheckBoxUi刷新界面
     * 
     * @param obj 设置结果，0表示成功
     */
    @Override
    protected void onPostExecute(Object obj) {
        // Re-enabled first, so the checkboxes come back whether the setting failed or succeeded.
        activity.setCheckBoxesEnabled(true);
        if ((Integer) obj != 0) {
            GlobalState.showToast(activity.context,
                    activity.context.getResources().getString(R.string.hint_settings_failed),
                    Toast.LENGTH_SHORT);
            activity.updateCheckBoxUi(bandwidthType, 0);
        } else {
            GlobalState.showToast(activity.getApplicationContext(),
                    activity.getString(R.string.hint_settings_succ), Toast.LENGTH_SHORT);
            activity.updateCheckBoxUi(bandwidthType, 0);
        }
        // debugFlag is cleared after every bandwidth change, so SettingsActivity stops showing the
        // auto mode summary that a debugFlag of 1 selects.
        StreamConfig.getInstance().debugFlag = 0;
        super.onPostExecute(obj);
    }

    @Override
    protected void onPreExecute() {
        // Disabling the boxes while the request runs stops a second change from starting until
        // onPostExecute enables them again.
        activity.setCheckBoxesEnabled(false);
        super.onPreExecute();
    }
}
