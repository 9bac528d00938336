/*
 * A two-choice screen, 50 Hz or 60 Hz, opened from HDMISettingActivity for one of two StreamConfig
 * fields selected by the "type" extra. The frequency code is 1 for 50 Hz and 0 for 60 Hz in both
 * directions: taps send it through FrameRateSetTask, and loadState or StreamConfig updates through
 * FrameRateSettingRunnable display it. HDMISettingActivity finishes itself when it opens this
 * screen, so leaving by the return action or by a touch outside the window starts it again and
 * finishes this one.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;

import com.dji.video.R;
import com.dji.video.bean.StreamConfig;
import com.dji.video.listener.UpdateListener;

public class FrameRateSettingActivity extends BaseSettingsActivity implements OnPreferenceChangeListener, UpdateListener {
    public Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    CheckBoxPreference pal50HzPref;
    CheckBoxPreference ntsc60HzPref;
    private String tag = "DefinitionSettingActivity";

    //0:60    1:50
    //  2: channel   3: str
    int frameRateType = 0;

    /**
     * Only codes 1 and 0 are mapped; any other value leaves both boxes as they are.
     */
    final void updateCheckBoxes(int frequency) {

        if (1 == frequency) {
            pal50HzPref.setChecked(true);
            ntsc60HzPref.setChecked(false);
        } else if (frequency == 0) {
            pal50HzPref.setChecked(false);
            ntsc60HzPref.setChecked(true);
        }
    }

    private void setupPreferences() {
        addPreferences();
        setupListeners();
    }

    private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_rate);
    }

    private void setupListeners() {
        ;
    }

    private static OnPreferenceChangeListener changeListener = new FrameRateSummaryListener();

    /**
     * Always returns 0, whatever the task later does.
     */
    protected int sendFrameRate(int freque) {
        new FrameRateSetTask(this, freque).execute();
        return 0;
    }

    @Override
    public void onChanged() {
        runOnUiThread(new FrameRateSettingRunnable(this));
    }

    protected void loadState() {
        // Type 3 reads streamType and type 2 reads channelId, the same fields
        // HDMISettingActivity.updateSummaries shows for its 720 and 1080 entries.
        if (frameRateType == 3) {
            updateCheckBoxes(StreamConfig.getInstance().streamType);
        }

        if (frameRateType == 2) {
            //channel
            updateCheckBoxes(StreamConfig.getInstance().channelId);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        frameRateType = intent.getIntExtra("type", 0);
        System.out.println("$$$$  " + frameRateType);
        setContentView(R.layout.layout_setting_hz);
        setupPreferences();
        this.context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        // These lookups must follow setupPreferences so the pref_rate keys exist.
        pal50HzPref = (CheckBoxPreference) findPreference("50hz");
        ntsc60HzPref = (CheckBoxPreference) findPreference("60hz");
        StreamConfig.getInstance().setListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    /**
     * UI click
     */
    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Both boxes are cleared before the send and this method re-checks neither, so the shown
        // choice comes from later updates through onChanged or loadState.
        pal50HzPref.setChecked(false);
        ntsc60HzPref.setChecked(false);
        String key = preference.getKey();
        if ("50hz".equals(key)) {
            sendFrameRate(1);
        } else if ("60hz".equals(key)) {
            sendFrameRate(0);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        // ACTION_OUTSIDE counts as leaving: the HDMI screen is started again, this one finishes
        // and the event is consumed.
        if (MotionEvent.ACTION_OUTSIDE == paramMotionEvent.getAction()) {
            Intent i = new Intent(this, HDMISettingActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onTouchEvent(paramMotionEvent);
    }

    @Override
    public void onReturn(View view) {
        Intent i = new Intent(this, HDMISettingActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        StreamConfig.getInstance().onReset();
    }
}
