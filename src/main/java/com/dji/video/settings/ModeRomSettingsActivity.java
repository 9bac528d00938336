/*
 * Offers 32 channel checkboxes where one choice replaces the rest, and sends the choice through
 * CamController.native_setMSCChannel as (5, index, 5), with a zero-based index. The tap handler
 * keeps the tapped box checked and unchecks every other one. Then it sends on every tap, whether
 * or not the box was already chosen. A successful send shows a toast and commits 3 under
 * "advanced_mode_store", while a failure shows a toast and stores nothing. onResume must run
 * first, because it fills prefs and the static preferenceManager. Back, the return button or a
 * touch outside all go back to ModeSettingsActivity.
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

public class ModeRomSettingsActivity extends PreferenceActivity {
    /**
     * The position in this array is the channel number sent. Example: "mode_rom_chanel1" sends 0
     * and "mode_rom_chanel32" sends 31.
     */
    private static final String[] channelKeys = new String[]{"mode_rom_chanel1", "mode_rom_chanel2", "mode_rom_chanel3", "mode_rom_chanel4", "mode_rom_chanel5", "mode_rom_chanel6", "mode_rom_chanel7", "mode_rom_chanel8", "mode_rom_chanel9", "mode_rom_chanel10", "mode_rom_chanel11", "mode_rom_chanel12", "mode_rom_chanel13", "mode_rom_chanel14", "mode_rom_chanel15", "mode_rom_chanel16", "mode_rom_chanel17", "mode_rom_chanel18", "mode_rom_chanel19", "mode_rom_chanel20", "mode_rom_chanel21", "mode_rom_chanel22", "mode_rom_chanel23", "mode_rom_chanel24", "mode_rom_chanel25", "mode_rom_chanel26", "mode_rom_chanel27", "mode_rom_chanel28", "mode_rom_chanel29", "mode_rom_chanel30", "mode_rom_chanel31", "mode_rom_chanel32"};
    private static Preference.OnPreferenceChangeListener channelChangeListener = new ModeRomSummaryListener();
    private static PreferenceManager preferenceManager;
    public Context appContext;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private void openModeSettings() {
        startActivity(new Intent(this, ModeSettingsActivity.class));
        finish();
    }

    /**
     * Unchecks all 32 boxes except the one at channelIndex. It relies on preferenceManager having
     * been set in onResume.
     */
    private void clearOtherChannels(int channelIndex) {
        for (int i = 0; i < 32; i++) {
            if (i != channelIndex) {
                ((CheckBoxPreference) preferenceManager.findPreference(channelKeys[i])).setChecked(false);
            }
        }
    }

    /**
     * The only caller passes 5 as portMask, so each call is native_setMSCChannel(5, channel, 5).
     * Stores 3, where ModeBsSettingsActivity stores 4 and ModeAutoSettingsActivity stores 1.
     */
    private void sendChannel(int portMask, int channel) {
        if (CamController.native_setMSCChannel(portMask, channel, 5) < 0) {
            Toast.makeText(this.appContext, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.appContext, getString(R.string.send_mcs_succ), Toast.LENGTH_SHORT).show();
            this.prefsEditor.putInt("advanced_mode_store", 3);
            this.prefsEditor.commit();
        }
    }

    private void setupAll() {
        initPreferences();
        setupViews();
    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.pref_mode_rom);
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
        setContentView(R.layout.layout_setting_mode_rom);
        setupAll();
        // Assigned after setupAll. sendChannel uses it for its toasts.
        this.appContext = getApplicationContext();
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Log.d("ModeRomSettingsActivity", "onPreferenceTreeClick");
        String key = preference.getKey();
        // Keys are distinct, so only one index can match even though the loop runs all 32.
        for (int i = 0; i < 32; i++) {
            if (channelKeys[i].equals(key)) {
                // The checkbox toggles and saves its state before this handler runs. True means
                // the box was just checked, so the other 31 are cleared. False means the tap
                // unchecked the chosen channel, so the box is set back to checked.
                if (this.prefs.getBoolean(channelKeys[i], false)) {
                    clearOtherChannels(i);
                } else {
                    ((CheckBoxPreference) preferenceManager.findPreference(channelKeys[i])).setChecked(true);
                }
                // Runs for both branches. Example: a tap on "mode_rom_chanel10" sends channel 9.
                sendChannel(5, i);
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume. The static preferenceManager assigned here is what the click
        // handler uses to find the checkboxes.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        this.prefsEditor = this.prefs.edit();
        preferenceManager = getPreferenceManager();
        super.onResume();
    }

    /**
     * Its View parameter fits an XML onClick handler. It leaves the same way Back does.
     */
    public void onReturn(View view) {
        openModeSettings();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                openModeSettings();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
