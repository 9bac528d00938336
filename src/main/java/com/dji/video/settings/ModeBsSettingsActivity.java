/*
 * Offers 32 channel checkboxes where only one choice stays, and sends the chosen channel through
 * CamController.native_setMSCChannel as (4, index, 6), with a zero-based index. A tap on a box
 * that is now checked clears the other 31. A tap that unchecked the chosen box checks it again.
 * Each successful send shows a toast and commits 4 under "advanced_mode_store". onResume fills
 * prefs and the static preferenceManager that the click handling uses. Back, the return button or
 * a touch outside all return to ModeSettingsActivity and finish this screen.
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

public class ModeBsSettingsActivity extends PreferenceActivity {
    /**
     * Index i is sent as channel i, so "mode_bs_chanel1" sends 0 and "mode_bs_chanel32" sends 31.
     */
    private static final String[] channelKeys = new String[]{"mode_bs_chanel1", "mode_bs_chanel2", "mode_bs_chanel3", "mode_bs_chanel4", "mode_bs_chanel5", "mode_bs_chanel6", "mode_bs_chanel7", "mode_bs_chanel8", "mode_bs_chanel9", "mode_bs_chanel10", "mode_bs_chanel11", "mode_bs_chanel12", "mode_bs_chanel13", "mode_bs_chanel14", "mode_bs_chanel15", "mode_bs_chanel16", "mode_bs_chanel17", "mode_bs_chanel18", "mode_bs_chanel19", "mode_bs_chanel20", "mode_bs_chanel21", "mode_bs_chanel22", "mode_bs_chanel23", "mode_bs_chanel24", "mode_bs_chanel25", "mode_bs_chanel26", "mode_bs_chanel27", "mode_bs_chanel28", "mode_bs_chanel29", "mode_bs_chanel30", "mode_bs_chanel31", "mode_bs_chanel32"};
    private static Preference.OnPreferenceChangeListener channelChangeListener = new ModeBsSummaryListener();
    private static PreferenceManager preferenceManager;
    public Context appContext;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private void openModeSettings() {
        startActivity(new Intent(this, ModeSettingsActivity.class));
        finish();
    }

    /**
     * The bound 32 matches channelKeys.length. The box at channelIndex is left unchanged.
     */
    private void clearOtherChannels(int channelIndex) {
        for (int i = 0; i < 32; i++) {
            if (i != channelIndex) {
                ((CheckBoxPreference) preferenceManager.findPreference(channelKeys[i])).setChecked(false);
            }
        }
    }

    /**
     * Callers pass 4 as portMask, so every call here is native_setMSCChannel(4, channel, 6). Only
     * a negative result counts as failure, and a failure skips the commit.
     */
    private void sendChannel(int portMask, int channel) {
        if (CamController.native_setMSCChannel(portMask, channel, 6) < 0) {
            Toast.makeText(this.appContext, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.appContext, getString(R.string.send_mcs_succ), Toast.LENGTH_SHORT).show();
            this.prefsEditor.putInt("advanced_mode_store", 4);
            this.prefsEditor.commit();
        }
    }

    private void setupAll() {
        initPreferences();
        setupViews();
    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.pref_mode_bs);
    }

    private void setupViews() {
    }

    @Override
    public void onBackPressed() {
        openModeSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-modal window that is told about touches outside of it
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.layout_setting_mode_bs);
        setupAll();
        // Set after setupAll, which does not use it.
        this.appContext = getApplicationContext();
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Log.d("ModeBsSettingsActivity", "onPreferenceTreeClick");
        String key = preference.getKey();
        // The loop does not stop at a match, but the keys are distinct, so at most one index acts.
        for (int i = 0; i < 32; i++) {
            if (channelKeys[i].equals(key)) {
                // The tapped box has already toggled and saved its state by the time this runs, so
                // a true value means the tap just checked it.
                if (this.prefs.getBoolean(channelKeys[i], false)) {
                    clearOtherChannels(i);
                } else {
                    ((CheckBoxPreference) preferenceManager.findPreference(channelKeys[i])).setChecked(true);
                }
                // Sent on every channel tap, including a tap on the channel already chosen.
                // Example: tapping "mode_bs_chanel5" sends channel 4.
                sendChannel(4, i);
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume. The static preferenceManager is assigned here, so the click
        // and clear code need a resume to have happened first.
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
        // A touch outside this window arrives as ACTION_OUTSIDE and returns to the mode list.
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                openModeSettings();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
