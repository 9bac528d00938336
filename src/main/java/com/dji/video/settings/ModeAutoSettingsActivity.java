/*
 * Offers three auto modes as checkboxes where one choice replaces the others, and sends the chosen
 * mode through CamController.native_setMSCChannel. The first argument is 6, followed by a low/high
 * pair: "mode_auto_legal" sends 1 and 1, "mode_auto_iilegal" sends 2 and 2, and "mode_auto_all"
 * sends 0 and 3. Each successful send shows a toast and commits 1 under "advanced_mode_store". The
 * click handling relies on prefs and the static preferenceManager, which onResume fills. Back, the
 * return button or a touch outside all return to ModeSettingsActivity and finish this screen.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.R;

public class ModeAutoSettingsActivity extends PreferenceActivity {
    private static Preference.OnPreferenceChangeListener changeListener = new ModeAutoSummaryListener();
    private static PreferenceManager preferenceManager;
    public Context appContext;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private void openModeSettings() {
        startActivity(new Intent(this, ModeSettingsActivity.class));
        finish();
    }

    /**
     * A negative native result shows the failure toast and stores nothing. Any other result shows
     * the success toast and commits the mode value.
     */
    private void sendAutoMode(int streamType, int lowChannel, int highChannel) {
        if (CamController.native_setMSCChannel(streamType, lowChannel, highChannel) < 0) {
            Toast.makeText(this.appContext, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.appContext, getString(R.string.send_mcs_succ), Toast.LENGTH_SHORT).show();
            // The value 1 belongs to this screen. ModeRomSettingsActivity stores 3 and
            // ModeBsSettingsActivity stores 4 under the same key.
            this.prefsEditor.putInt("advanced_mode_store", 1);
            this.prefsEditor.commit();
        }
    }

    private void setupAll() {
        initPreferences();
        setupViews();
    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.pref_mode_auto);
    }

    private void setupViews() {
    }

    @Override
    public void onBackPressed() {
        openModeSettings();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-modal window that is told about touches outside of it
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.layout_setting_mode_auto);
        setupAll();
        // Set after setupAll, which does not use it.
        this.appContext = getApplicationContext();
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Log.d("ModeAutoSettingsActivity", "onPreferenceTreeClick");
        String key = preference.getKey();
        // The tapped box has already toggled and saved its new state when this runs. If it is now
        // checked, the other two are cleared. If the tap just unchecked it, it is checked again,
        // so tapping the chosen mode cannot leave none selected.
        if ("mode_auto_legal".equals(key)) {
            if (this.prefs.getBoolean("mode_auto_legal", false)) {
                ((CheckBoxPreference) preferenceManager.findPreference("mode_auto_iilegal")).setChecked(false);
                ((CheckBoxPreference) preferenceManager.findPreference("mode_auto_all")).setChecked(false);
            } else {
                ((CheckBoxPreference) preferenceManager.findPreference("mode_auto_legal")).setChecked(true);
            }
            // The mode is sent on every tap, including a tap on the mode that was already chosen.
            sendAutoMode(6, 1, 1);
        } else if ("mode_auto_iilegal".equals(key)) {
            if (this.prefs.getBoolean("mode_auto_iilegal", false)) {
                ((CheckBoxPreference) preferenceManager.findPreference("mode_auto_legal")).setChecked(false);
                ((CheckBoxPreference) preferenceManager.findPreference("mode_auto_all")).setChecked(false);
            } else {
                ((CheckBoxPreference) preferenceManager.findPreference("mode_auto_iilegal")).setChecked(true);
            }
            sendAutoMode(6, 2, 2);
        } else if ("mode_auto_all".equals(key)) {
            if (this.prefs.getBoolean("mode_auto_all", false)) {
                ((CheckBoxPreference) preferenceManager.findPreference("mode_auto_legal")).setChecked(false);
                ((CheckBoxPreference) preferenceManager.findPreference("mode_auto_iilegal")).setChecked(false);
            } else {
                ((CheckBoxPreference) preferenceManager.findPreference("mode_auto_all")).setChecked(true);
            }
            sendAutoMode(6, 0, 3);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        // Done before super.onResume. The static preferenceManager set here is what
        // onPreferenceTreeClick uses to find the other boxes.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        this.prefsEditor = this.prefs.edit();
        preferenceManager = getPreferenceManager();
        super.onResume();
    }

    public void onReturn(View view) {
        openModeSettings();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE is delivered because of the outside-touch flag set in onCreate, and it
        // returns to the mode list.
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                openModeSettings();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
