/*
 * Applies a definition value through CamController.setMcsAuto_sync on a background thread. The
 * checkboxes are disabled while the call runs, and 4000 is passed as its second argument. Back on
 * the UI thread, the checkboxes come back, a toast reports the result, and the activity reloads
 * its state.
 */
package com.dji.video.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;

/**
 * 清晰度设置任务异步工具类 封装异步任务处理，用于主线程和子线程之间的交互
 */
class DefinitionSettingTask extends AsyncTask<Object, Object, Object> {
    final DefinitionSettingActivity activity;
    private final int definition;

    DefinitionSettingTask(DefinitionSettingActivity activity, int definition) {
        this.activity = activity;
        this.definition = definition;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Returns the setter's int result boxed; onPostExecute casts it to Integer and treats 0 as
        // success.
        return CamController.setMcsAuto_sync(definition, 4000);
    }

    /**
     * 在UI线程中处理任务结果，提示并通过updateCheckBoxUi刷新界面
     * 
     * @param obj 设置结果，0表示成功
     */
    @Override
    protected void onPostExecute(Object obj) {
        activity.setCheckBoxesEnabled(true);
        if ((Integer) obj != 0) {
            GlobalState.showToast(activity.context,
                    activity.context.getResources().getString(R.string.hint_settings_failed),
                    Toast.LENGTH_SHORT);
        } else {
            GlobalState.showToast(activity.getApplicationContext(),
                    activity.getString(R.string.hint_settings_succ), Toast.LENGTH_SHORT);
            // Only a successful change stores the definition in debugFlag; SettingsActivity shows
            // the auto mode summary when this value is 1.
            StreamConfig.getInstance().debugFlag = definition;
        }
        // loadState runs for both outcomes, so the screen is reloaded after a failure as well as
        // after a success.
        activity.loadState();
        super.onPostExecute(obj);
    }

    @Override
    protected void onPreExecute() {
        activity.setCheckBoxesEnabled(false);
        super.onPreExecute();
    }
}
