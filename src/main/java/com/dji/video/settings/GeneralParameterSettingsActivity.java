/*
 * A screen offering two mutually exclusive unit choices, imperial at index 0 and metric at index 1
 * of parameterKeys. onCreate checks the box whose index equals StreamConfig.quality. A tap clears
 * both boxes and starts GeneralParameterSetTask with the tapped key's index.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.dji.video.R;
import com.dji.video.bean.StreamConfig;

public class GeneralParameterSettingsActivity extends BaseSettingsActivity {

    public Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Static and assigned in onCreate; updateParameterCheckBoxes and onPreferenceTreeClick both
     * look up boxes through it, so it must be set first.
     */
    static PreferenceManager preferenceManager;
    /**
     * Checks the box at unitIndex and clears the other: quality 1 checks only parameter_metric,
     * and a value outside 0 to 1 clears both.
     */
    final void updateParameterCheckBoxes(int unitIndex) {
        for (int i=0; i<parameterKeys.length; i++) {
            if (i == unitIndex) {
                ((CheckBoxPreference) preferenceManager.findPreference(parameterKeys[i])).setChecked(true);
            } else {
                ((CheckBoxPreference) preferenceManager.findPreference(parameterKeys[i])).setChecked(false);
            }
        }
    }

    /**
     * Array order is the index sent to GeneralParameterSetTask and read back from
     * StreamConfig.quality.
     */
    final static String[] parameterKeys = {"parameter_imperial", "parameter_metric"};
    
    private void setupPreferences() {
        addPreferences();
        setupListeners();
    }

    private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_general_parameter);
    }

    private void setupListeners() {
        ;
    }

    private static OnPreferenceChangeListener changeListener = new GeneralParameterSummaryListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_general_parameter);
        setupPreferences();
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        preferenceManager = getPreferenceManager();
        // Must come after setupPreferences and the preferenceManager assignment, since it looks up
        // both keys.
        updateParameterCheckBoxes(StreamConfig.getInstance().quality);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * UI click
     */
    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Log.d("GeneralParameterSettingsActivity","onPreferenceTreeClick");
        String key = preference.getKey();

        ((CheckBoxPreference) preferenceManager.findPreference(parameterKeys[0])).setChecked(false);
        ((CheckBoxPreference) preferenceManager.findPreference(parameterKeys[1])).setChecked(false);
        
        for (int i=0; i<parameterKeys.length; i++) {
            if (parameterKeys[i].equals(key)) {
                new GeneralParameterSetTask(this, i).execute();
            }
        }
        
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
