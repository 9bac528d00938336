/*
 * Shows the standby timeout and lets the user change it through a single-choice dialog. Labels and
 * values come from two parallel resource arrays loaded in onCreate. The dialog uses
 * WarningItemClickListener for the list and WarningDismissListener for OK. saveStandbyTimeout
 * takes an index into the value array, sends an enable or disable command and, on success, stores
 * the value and redraws the summary. Summaries are drawn from StreamConfig's receive state and
 * signal level, in onResume and through onChanged on the UI thread.
 */
package com.dji.video.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.dji.video.CtrlInfoSender;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;
import com.dji.video.listener.UpdateListener;

/**
 * 警告设置Activity
 */
public class WarningSettingsActivity extends BaseSettingsActivity implements UpdateListener {
    /**
     * Assigned in onCreate; findTimeoutPreference reads it.
     */
    private PreferenceManager prefManager;
    private SharedPreferences prefs;

    /**
     * Assigned in onResume, so saveStandbyTimeout relies on onResume having run.
     */
    private SharedPreferences.Editor prefsEditor;

    private Preference timeoutPref;

    /**
     * Label j and value j describe the same choice, so both resource arrays need the same length
     * and order.
     */
    private String[] timeoutLabels;

    private int[] timeoutValues;

    AlertDialog.Builder timeoutDialogBuilder = null;
    AlertDialog timeoutDialog = null;

    /**
     * 显示待机超时对话框
     */
    private void showStandbyTimeoutDialog() {
        // The preselected row defaults to 4 when no value matches, and receive state 0 picks the
        // last row. A signal level equal to timeoutValues[2] preselects row 2; if several entries
        // match, the last one wins because the loop does not stop.
        int i = 4;
        int value = 0;
        if (StreamConfig.getInstance().getReceiveState() == 0) {
            i = timeoutValues.length - 1;
        } else {
            value = StreamConfig.getInstance().getSignalLevel();
            for (int j = 0; j < timeoutValues.length; j++) {
                if (value == timeoutValues[j]) {
                    i = j;
                }
            }
        }
        timeoutDialogBuilder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_DARK)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.dlg_standby_timeout_title)
                .setSingleChoiceItems(R.array.standby_timeout_list, i,
                        new WarningItemClickListener(this))
                .setPositiveButton(R.string.OK,
                        new WarningDismissListener(this));

        timeoutDialog = timeoutDialogBuilder.create();
        timeoutDialog.show();
        // Set after show; a touch outside then closes the dialog without going through the OK
        // button.
        timeoutDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 加载系统预设，添加Preferences
     */
    private void addWarningPreferences() {
        addPreferencesFromResource(R.xml.pref_general_warning);
    }

    public Context context;

    @Override
    public void onChanged() {
        // Posted to the UI thread because preference views may only be changed there.
        runOnUiThread(new WarningRefreshRunnable(this));
    }

    protected void updateTimeoutSummary(int mWarningTime) {
        // A zero argument means the value is read from StreamConfig's signal level; refreshTimeout
        // passes 0 for exactly that.
        if( mWarningTime == 0){
            mWarningTime = StreamConfig.getInstance().getSignalLevel();
        }
        
        if (mWarningTime != 0) {
            // Receive state 0 shows the never text whatever the value. Otherwise 1 takes the
            // singular minute string and any other non-zero value the plural, so 5 gives "5"
            // followed by the minutes string.
            if (StreamConfig.getInstance().getReceiveState() == 0) {
                timeoutPref.setSummary(getString(R.string.timeout_never));
            } else if (mWarningTime == 1) {
                timeoutPref.setSummary(new StringBuilder().append(mWarningTime).append(
                        getString(R.string.timeout_minute)).toString());

            } else {
                timeoutPref.setSummary(new StringBuilder().append(mWarningTime).append(
                        getString(R.string.timeout_minutes)).toString());
            }

        } else {
            timeoutPref.setSummary(getString(R.string.timeout_never));
        }
    }

    /**
     * Needs prefManager from onCreate; onResume calls this before refreshTimeout, which writes to
     * timeoutPref.
     */
    public void findTimeoutPreference() {
        this.timeoutPref = this.prefManager
                .findPreference("standby_timeout");
    }

    /**
     * 保存待机超时设置
     */
    public void saveStandbyTimeout(int index) {
        // index must be within timeoutValues, or this line already throws
        // ArrayIndexOutOfBoundsException.
        Log.d("WarningSettingsActivity", " value = " + timeoutValues[index]);
        int value = 0;
        // A non-zero value sends codes 7, 8 and 9 with parameters 1, the value and 5, so value 10
        // sends 1, 10 and 5, with 23 as the last argument.
        if (timeoutValues[index] != 0) {
            value = timeoutValues[index];
            // Enable standby mode
            final int[] payload_cmd = {7, 8, 9};
            final int[] payload_para = {1, value, 5};
            int ret = CtrlInfoSender.getInstance().sendCommand(payload_cmd,
                    payload_para, 23);
            if (ret < 0) { // 设置失败
                GlobalState.showToast(context,
                        getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
            } else {
                // The stored value and the summary change only after a successful send; commit
                // writes synchronously.
                prefsEditor.putInt("standby_timeout", value);
                prefsEditor.commit();
                updateTimeoutSummary(value);
            }
        } else {
            // Disable standby mode
            final int[] payload_cmd = {7};
            // A zero value sends code 7 alone with the zero-filled parameter.
            final int[] payload_para = new int[1];
            int ret = CtrlInfoSender.getInstance().sendCommand(payload_cmd,
                    payload_para, 23);
            if (ret < 0) {
                GlobalState.showToast(context,
                        getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
            } else {
                prefsEditor.putInt("standby_timeout", 0);
                prefsEditor.commit();
                // value is still 0 here, so updateTimeoutSummary reads StreamConfig's signal level
                // rather than showing the saved 0.
                updateTimeoutSummary(value);
            }
        }
    }

    /**
     * 刷新超时设置
     */
    protected void refreshTimeout() {
        // Passing 0 makes the timeout summary come from StreamConfig instead of a given value.
        updateTimeoutSummary(0);
        updateWarningTimeSummary();
    }

    protected void updateWarningTimeSummary() {
        String str = "";
        int i = StreamConfig.getInstance().getDelay();
        if (i == 1) {
            str = str + getString(R.string.timeout_minute);
        } else if (i > 1) {
            str = str + getString(R.string.timeout_minutes);
        }
    }

    protected void updateWarningTimeText() {
        String str = "";
        int i = StreamConfig.getInstance().getDelay();
        if (i == 1) {
            str = str + getString(R.string.timeout_minute);
        } else if (i > 1) {
            str = str + getString(R.string.timeout_minutes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_warning);
        addWarningPreferences();
        // Unlike the other settings screens, context here is this activity, not the application
        // context.
        context = this;

        prefManager = getPreferenceManager();
        // Loaded before any click, since showStandbyTimeoutDialog and saveStandbyTimeout index
        // into these arrays.
        timeoutLabels = getResources().getStringArray(R.array.standby_timeout_list);
        timeoutValues = getResources().getIntArray(R.array.standby_timeout_list_value);

        // Registered in onCreate, so change callbacks reach onChanged from the start; onStop calls
        // onReset on the same singleton.
        StreamConfig.getInstance().setListener(this);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Preference 点击事件处理器
     * @param paramPreferenceScreen 单击元素的父节点
     * @param preference 被点击的元素
     * @return 是否处理了该点击事件。
     */
    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen paramPreferenceScreen,
            Preference preference) {
        final String key = preference.getKey();
        if ("standby_timeout".equals(key)) {
            // show does not wait for a choice, so refreshTimeout runs at once and redraws the
            // summary from StreamConfig's current values.
            showStandbyTimeoutDialog();
            refreshTimeout();
        } else if ("warning_time".equals(key)) {
            updateWarningTimeSummary();
        }
        return super.onPreferenceTreeClick(paramPreferenceScreen,
                preference);
    }

    protected void onResume() {
        super.onResume();
        // The preferences and editor are fetched on each resume; findTimeoutPreference must come
        // before refreshTimeout, which writes to timeoutPref.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        findTimeoutPreference();
        refreshTimeout();
    }

    protected void onStop() {
        super.onStop();
        StreamConfig.getInstance().onReset();
    }
}
