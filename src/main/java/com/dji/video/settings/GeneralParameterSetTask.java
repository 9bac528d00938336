/*
 * Sends a unit setting to the camera off the UI thread and shows the result on the general
 * parameter screen. onPreExecute disables the two checkboxes named by parameterKeys[0] and [1],
 * doInBackground calls CamController.setUnit_sync, and onPostExecute enables both again and shows
 * a toast. On success it also updates the checkboxes and stores the unit in StreamConfig's quality
 * field. The checkboxes are looked up through the activity class's static preferenceManager, so
 * that manager must be set before this task executes.
 */
package com.dji.video.settings;

import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;

class GeneralParameterSetTask extends AsyncTask {
    final GeneralParameterSettingsActivity activity;
    private final int unit;

    GeneralParameterSetTask(GeneralParameterSettingsActivity activity, int unit) {
        super();
        this.activity = activity;
        this.unit = unit;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The int status is boxed because the task uses raw Object types; onPostExecute unboxes
        // it.
        return Integer.valueOf(CamController.setUnit_sync(this.unit, 2000));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Both boxes are enabled again before the result is checked, so a failed request still
        // leaves them usable for a retry.
        CheckBoxPreference checkBox = (CheckBoxPreference)GeneralParameterSettingsActivity.preferenceManager.findPreference(GeneralParameterSettingsActivity.parameterKeys[0]);
        checkBox.setEnabled(true);
        checkBox = (CheckBoxPreference)GeneralParameterSettingsActivity.preferenceManager.findPreference(GeneralParameterSettingsActivity.parameterKeys[1]);
        checkBox.setEnabled(true);
        // Only 0 counts as success; any other value, negative or positive, shows the failure toast
        // and leaves the checkboxes and StreamConfig unchanged.
        if(((Integer)result).intValue() != 0) {
            GlobalState.showToast(this.activity.context, this.activity.context.getResources().getString(R.string.hint_settings_failed), Toast.LENGTH_SHORT);
        } else {
            GlobalState.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.hint_settings_succ), Toast.LENGTH_SHORT);
            this.activity.updateParameterCheckBoxes(this.unit);
            StreamConfig.getInstance().quality = this.unit;
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        CheckBoxPreference checkBox = (CheckBoxPreference)GeneralParameterSettingsActivity.preferenceManager.findPreference(GeneralParameterSettingsActivity.parameterKeys[0]);
        checkBox.setEnabled(false);
        checkBox = (CheckBoxPreference)GeneralParameterSettingsActivity.preferenceManager.findPreference(GeneralParameterSettingsActivity.parameterKeys[1]);
        checkBox.setEnabled(false);
        super.onPreExecute();
    }
}
