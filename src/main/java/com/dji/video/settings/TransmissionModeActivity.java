/*
 * Lets the user pick one of three transmission modes, shown as checkboxes. A click sends a channel
 * command through CamController's native call and toasts the result. On success, it checks the
 * chosen box and saves its rate under "rate". On failure, it redraws the boxes from the saved
 * rate. onResume loads the preferences and restores the checked box from the saved rate.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.R;

/**
 * 传输模式Activity
 */
public class TransmissionModeActivity extends BaseSettingsActivity {
    private static Preference.OnPreferenceChangeListener modeChangeListener = new TransmissionModeSummaryListener();
    /**
     * The three boxes are looked up in onCreate after the XML is inflated; setModeChecked needs
     * all three to be non-null.
     */
    private CheckBoxPreference normalModePref;
    private CheckBoxPreference standardModePref;
    private CheckBoxPreference highModePref;
    /**
     * Assigned only in onResume, so applyTransmissionMode relies on onResume having run before any
     * click.
     */
    private SharedPreferences preferences;

    private SharedPreferences.Editor preferencesEditor;

    private String tag = getClass().getSimpleName();

    private void setupPreferences() {
        loadPreferences();
        setupListeners();
    }

    /**
     * Rates 0 and 1 both check the normal box, 2 checks standard and 3 checks high. Rate 4 clears
     * all three, and any other value leaves the boxes as they are.
     */
    private void setModeChecked(int mode) {
        if (mode == 0) {
            normalModePref.setChecked(true);
            standardModePref.setChecked(false);
            highModePref.setChecked(false);
        } else if (mode == 1) {
            normalModePref.setChecked(true);
            standardModePref.setChecked(false);
            highModePref.setChecked(false);
        } else if (mode == 2) {
            normalModePref.setChecked(false);
            standardModePref.setChecked(true);
            highModePref.setChecked(false);
        } else if (mode == 3) {
            normalModePref.setChecked(false);
            standardModePref.setChecked(false);
            highModePref.setChecked(true);
        } else if (mode == 4) {
            normalModePref.setChecked(false);
            standardModePref.setChecked(false);
            highModePref.setChecked(false);
        }
    }

    private void loadPreferences() {
        addPreferencesFromResource(R.xml.pref_transmission_mode);
    }


    private void setupListeners() {
    }

    /**
     * Application context set in onCreate; the toasts in sendChannelCommand and the preferences in
     * onResume use it.
     */
    public Context context;

    /**
     * Send channel commands
     */
    public int sendChannelCommand(int vidChannel, int subCmd, int mcs) {
        // A negative return counts as failure and zero or more as success; the raw value is passed
        // back so applyTransmissionMode can apply the same rule.
        int ret = CamController.native_setMSCChannel(vidChannel, subCmd, mcs);
        if (ret < 0) {
            GlobalState.showToast(context, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
        } else {
            GlobalState.showToast(context, getString(R.string.send_mcs_succ), Toast.LENGTH_SHORT);
        }
        return ret;
    }

    /**
     * Apply transmission mode
     */
    public void applyTransmissionMode(int vidChannel, int subCmd, int mcs, int rate) {
        // Only a successful command moves the checkmark and saves the rate; a failure redraws the
        // boxes from the stored rate, 2 when none is stored.
        if (sendChannelCommand(vidChannel, subCmd, mcs) >= 0) {
            setModeChecked(rate);
            preferencesEditor.putInt("rate", rate);
            // commit writes synchronously, so the new rate is stored before the click handler
            // returns.
            preferencesEditor.commit();
        } else {
            setModeChecked(preferences.getInt("rate", 2));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_transmission_mode);
        setupPreferences();
        context = this.getApplicationContext();

        // Keys must match pref_transmission_mode; a missing key leaves a field null, and a wrong
        // preference type fails the cast at start-up.
        normalModePref = (CheckBoxPreference) findPreference("mode_normal");
        standardModePref = (CheckBoxPreference) findPreference("mode_standard");
        highModePref = (CheckBoxPreference) findPreference("mode_high");
    }

    /**
     * Preference item click handler.
     *
     * @param paramPreferenceScreen preference screen
     * @param paramPreference       clicked preference
     * @return whether the parent class consumed the event
     */
    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen paramPreferenceScreen, Preference paramPreference) {
        final String key = paramPreference.getKey();
        // Every mode sends channel 6 and mcs 7 and differs only in sub-command and rate: normal
        // uses 0 and 1, standard 1 and 2, and high 3 and 3, so mode_high calls
        // applyTransmissionMode(6, 3, 7, 3).
        if ("mode_normal".equals(key)) {
            applyTransmissionMode(6, 0, 7, 1);
        } else if ("mode_standard".equals(key)) {
            applyTransmissionMode(6, 1, 7, 2);
        } else if ("mode_high".equals(key)) {
            applyTransmissionMode(6, 3, 7, 3);
        } else if ("mode_ultrahigh".equals(key)) {
        }
        return super.onPreferenceTreeClick(paramPreferenceScreen, paramPreference);
    }

    protected void onResume() {
        super.onResume();
        // Read here rather than in onCreate, so the saved rate is reloaded each time the screen
        // comes back.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        // The default rate here is 2 (standard), as in the failure path in applyTransmissionMode.
        setModeChecked(preferences.getInt("rate", 2));
    }
}
