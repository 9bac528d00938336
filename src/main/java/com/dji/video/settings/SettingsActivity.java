/*
 * Shows the main settings screen. It inflates three preference XML files, fills each summary from
 * the StreamConfig singleton and the default shared preferences, and routes a click to the
 * matching sub-screen activity, mostly finishing itself. It registers as StreamConfig's listener
 * in onCreate, and onChanged posts a refresh to the UI thread. The preference fields and shared
 * preferences are only assigned in onResume, so the summary helpers and the smooth mode handler
 * depend on onResume having run. A touch outside the window closes it, and onStop calls
 * StreamConfig.onReset.
 */
package com.dji.video.settings;

import android.app.Dialog;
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
import com.dji.video.CtrlInfoSender;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;
import com.dji.video.listener.UpdateListener;

/**
 * 设置界面Activity
 */
public class SettingsActivity extends PreferenceActivity implements UpdateListener {
    private static Preference.OnPreferenceChangeListener changeListener = new SettingsSummaryListener();
    /**
     * Cast to CheckBoxPreference when looked up, so the smooth_mode entry in the XML must be a
     * checkbox or findPreferences throws ClassCastException.
     */
    private CheckBoxPreference smoothModePref;
    /**
     * Assigned in onCreate after the XML files are inflated; findPreferences reads it.
     */
    private PreferenceManager preferenceManager;
    /**
     * Fetched again on every onResume. updateDefinitionSummary, updateUnitSummary and
     * updateAccountSummary read it, so they must not run before onResume.
     */
    private SharedPreferences preferences;

    private SharedPreferences.Editor preferencesEditor;

    private Preference channelPref;
    private Preference definitionPref;
    private Preference masterSlavePref;
    private Preference parameterUnitPref;
    private Preference videoSourcePref;
    private Preference videoSourcePrefAlt;
    /**
     * Must run before findPreferences, because the keys looked up there exist only once these XML
     * files are added.
     */
    private void initPreferences() {
        addPreferencesFromResources();
        setupListeners();
    }

    /**
     * Entries are appended in call order, so the advanced entries come first, then general, then
     * other.
     */
    private void addPreferencesFromResources() {
        addPreferencesFromResource(R.xml.pref_advanced);
        addPreferencesFromResource(R.xml.pref_general);
        addPreferencesFromResource(R.xml.pref_other);
    }

    private void setupListeners() {

    }


    Dialog dialog = null;
    /**
     * Holds the application context rather than this activity; it backs the default shared
     * preferences and the toasts sent with it.
     */
    public Context context;

    /**
     * 显示Slave Mode提示
     */
    private void showSlaveModeHint() {
        GlobalState.showToast(this, getString(R.string.toast_slave_mode_hint), Toast.LENGTH_SHORT);
    }

    @Override
    public void onChanged() {
        // The refresh is posted to the UI thread because preference views may only be changed
        // there, whatever thread StreamConfig calls from.
        runOnUiThread(new SettingsRefreshRunnable(this));
    }

    /**
     * Keys must match the loaded XML. A missing key leaves its field null, and the matching
     * update...Summary call then throws NullPointerException.
     */
    protected void findPreferences() {
        channelPref = preferenceManager.findPreference("advanced_channel");
        definitionPref = preferenceManager.findPreference("advanced_definition");
        masterSlavePref = preferenceManager.findPreference("advanced_master_slave");
        parameterUnitPref = preferenceManager.findPreference("set_parameter_unit");
        videoSourcePref = preferenceManager.findPreference("advanced_video_source");
        videoSourcePrefAlt = preferenceManager.findPreference("advanced_video_source");
        smoothModePref = (CheckBoxPreference) preferenceManager.findPreference("smooth_mode");
    }

    /**
     * Each helper writes one summary; all of them need findPreferences and the preferences field
     * set first, which onResume does in that order.
     */
    protected void updateSummaries() {
        updateChannelSummary();
        updateDefinitionSummary();
        updateMasterSlaveSummary();
        updateVideoSourceSummary();
        updateUnitSummary();
        updateAccountSummary();
    }

    protected void updateChannelSummary() {
        int dataMode = StreamConfig.getInstance().getDataMode();
        // Data mode 1 shows the auto channel text and 0 the manual one; any other value keeps the
        // previous summary.
        if(dataMode == 1) {
            channelPref.setSummary(getString(R.string.pref_advanced_auto_channel));
        } else if (0 == dataMode) {
            channelPref.setSummary(getString(R.string.pref_advanced_man_channel));
        }
    }

    protected void updateDefinitionSummary() {
        String str = "";
        // A zero mcs from StreamConfig falls back to the stored advanced_definition, which
        // defaults to 3; for example, mcs 0 with nothing stored gives 3 and the HD image text.
        int mcs = StreamConfig.getInstance().getMcs();
        if (0 == mcs) {
            mcs = preferences.getInt("advanced_definition", 3);
        }

        // Values other than 2, 3 and 4 leave str empty, so the summary is cleared.
        switch (mcs) {
            case 4:
                // In rotated mode, mcs 4 also gives an empty summary.
                if (StreamConfig.getInstance().isRotated()) {
                    str = "";
                } else {
                    str = getString(R.string.pref_full_hd);
                }
                break;
            case 3:
                str = getString(R.string.pref_hd_image);
                break;
            case 2:
                str = getString(R.string.pref_hd_realtime);
                break;
        }

        // A debugFlag of 1, as DefinitionSettingTask stores after definition 1 succeeds, overrides
        // whatever the switch chose.
        if (1 == StreamConfig.getInstance().debugFlag) {
            str = getString(R.string.pref_auto_mode);
        }

        definitionPref.setSummary(str);
    }

    protected void updateMasterSlaveSummary() {
        String str = "";
        // Work modes 1 and 2 pick their titles; any other mode gives an empty summary.
        switch (StreamConfig.getInstance().getWorkMode()) {
            case 1:
                str = getString(R.string.pref_advanced_mode_rom_title);
                break;
            case 2:
                str = getString(R.string.pref_advanced_mode_bs_title);
                break;
        }
        masterSlavePref.setSummary(str);
    }

    public void finish() {
        super.finish();
    }

    protected void updateUnitSummary() {
        boolean paramterImperial = preferences.getBoolean("parameter_imperial", false);
        boolean paramterMetric = preferences.getBoolean("parameter_metric", false);
        // The unit summary follows StreamConfig.quality: 0 shows the imperial title, while 1 and
        // every other value show the metric title.
        if (0 == StreamConfig.getInstance().quality) {
            parameterUnitPref.setSummary(getResources().getText(R.string.pref_general_parameter_imperial_title));
        } else if (1 == StreamConfig.getInstance().quality) {
            parameterUnitPref.setSummary(getResources().getText(R.string.pref_general_parameter_metric_title));
        } else {
            parameterUnitPref.setSummary(getResources().getText(R.string.pref_general_parameter_metric_title));
        }
    }

    protected void updateVideoSourceSummary() {
        String sourceText;
        // The summary is the rotation text, a comma, then the source text. Rotation 1 with source
        // 0 gives the on text followed by the primary source title. Unknown values leave their
        // part empty, so rotation 2 with source 5 gives just ",".
        int source = StreamConfig.getInstance().getVideoSource();
        int rotation = StreamConfig.getInstance().getRotation();
        String rotationText = "";
        if (rotation == 0) {
            rotationText = getString(R.string.pref_advanced_mode_video_source_summary_off);
        } else if (rotation == 1) {
            rotationText = getString(R.string.pref_advanced_mode_video_source_summary_on);
        }
        if (source == 0) {
            sourceText = getString(R.string.pref_advanced_mode_pri_video_source_title);
        } else if (source == 1) {
            sourceText = getString(R.string.pref_advanced_mode_sec_video_source_title);
        } else {
            sourceText = "";
        }
        String format = String.format("%s,%s", rotationText, sourceText);
        videoSourcePref.setSummary(format);
    }

    protected void updateAccountSummary() {
        // Only a logged-in state changes the account summary; otherwise the XML summary stays. A
        // missing user name gives an empty summary.
        if (preferences.getBoolean("PhantomLogined", false)) {
            String userInfo = preferences.getString("PhantomUserName", "");
            Preference accountPref = getPreferenceManager().findPreference("account_title");
            accountPref.setSummary(userInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // watch touches outside the window so onTouchEvent can close the screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        setContentView(R.layout.layout_setting);

        initPreferences();

        // The application context outlives this activity and is what onResume uses to open the
        // default shared preferences.
        context = this.getApplicationContext();
        this.getApplicationContext().getContentResolver();

        // Set here so it exists before onResume calls findPreferences.
        preferenceManager = getPreferenceManager();

        // Change callbacks from StreamConfig arrive in onChanged from now on; onStop calls onReset
        // on the same singleton.
        StreamConfig.getInstance().setListener(this);
    }


    protected void onPause() {
        super.onPause();
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen paramPreferenceScreen, Preference paramPreference) {
        Log.d("SettingsActivity", "onPreferenceTreeClick");
        // Most keys open their sub-screen and finish this one, so the user returns through a new
        // SettingsActivity. The call to super at the end runs for every key, handled or not.
        final String key = paramPreference.getKey();

        if ("advanced_mode".equals(key)) {
            Intent mIntent8 = new Intent(SettingsActivity.this, ModeSettingsActivity.class);
            startActivity(mIntent8);
            finish();
        } else if ("advanced_channel".equals(key)) {
            // Channel and definition changes are refused in slave mode and show the slave mode
            // hint instead.
            if (StreamConfig.getInstance().isSlaveMode()) {
                showSlaveModeHint();
            } else {
                Intent mIntent8 = new Intent(SettingsActivity.this, ChannelSettings.class);
                startActivity(mIntent8);
                finish();
            }
        } else if ("advanced_definition".equals(key)) {
            // Checks run in order: slave mode, then rotation, then the debug switch, so in slave
            // mode neither definition screen opens.
            if (StreamConfig.getInstance().isSlaveMode()) {
                showSlaveModeHint();
            } else if (StreamConfig.getInstance().isRotated()) {
                GlobalState.showToast(this, getString(R.string.toast_double_source_hint), Toast.LENGTH_SHORT);
            } else if (SettingsStore.isDebugEnabled()) {
                startActivity(new Intent(SettingsActivity.this, DebugDefinitionSettingActivity.class));
                finish();
            } else {
                startActivity(new Intent(SettingsActivity.this, DefinitionSettingActivity.class));
                finish();
            }
        } else if ("advanced_master_slave".equals(key)) {
            Intent mIntent8 = new Intent(SettingsActivity.this, MasterSlaveSettings.class);
            startActivity(mIntent8);
            finish();
        } else if ("advanced_video_source".equals(key)) {
            Intent mIntent8 = new Intent(SettingsActivity.this, VideoSourceSettingActivity.class);
            startActivity(mIntent8);
            finish();
        } else if ("advanced_hdmi_setting".equals(key)) {
            Intent hdmiIntent = new Intent(SettingsActivity.this, HDMISettingActivity.class);
            startActivity(hdmiIntent);
            finish();
        } else if ("smooth_mode".equals(key)) {
            System.out.println("smooth_mode");
            // Command code 8 is sent with parameter 1 when the box is checked, and with the
            // zero-filled parameter when it is not, with 31 as the last argument.
            final int[] payload_cmd = {8};
            int ret = 0;
            // smoothModePref is looked up in findPreferences.
            if (smoothModePref.isChecked()) {
                final int[] payload_para = {1};
                ret = CtrlInfoSender.getInstance().sendCommand(payload_cmd, payload_para, 31);
                // decodeMode and the native decode mode are set whatever sendCommand returns; a
                // negative return only adds a toast.
                StreamConfig.getInstance().decodeMode = 1;
                CamController.native_DecodeMode(true);
            } else {
                final int[] payload_para = new int[1];
                ret = CtrlInfoSender.getInstance().sendCommand(payload_cmd, payload_para, 31);
                StreamConfig.getInstance().decodeMode = 0;
                CamController.native_DecodeMode(false);
            }

            if (ret < 0) {
                GlobalState.showToast(context, context.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
            }
        } else if ("set_parameter_unit".equals(key)) {
            Intent mIntent8 = new Intent(SettingsActivity.this, GeneralParameterSettingsActivity.class);
            startActivity(mIntent8);
            finish();
        } else if ("warning_settings".equals(key)) {
            startActivity(new Intent(SettingsActivity.this, WarningSettingsActivity.class));
            finish();
        } else if ("antenna_signal".equals(key)) {
            // The antenna entry toasts its own title before opening the antenna screen.
            GlobalState.showToast(context, getString(R.string.pref_general_antenna_settings_title), Toast.LENGTH_SHORT);
            Intent mIntent8 = new Intent(SettingsActivity.this, AntennaActivity.class);
            startActivity(mIntent8);
            finish();
        } else if ("account_title".equals(key)) {
            Intent mIntent8 = new Intent(SettingsActivity.this, AccoutsActivityDialog.class);
            startActivity(mIntent8);
            finish();
        } else if ("about_title".equals(key)) {
            Intent mIntent8 = new Intent(SettingsActivity.this, NewSettingsAboutActivity.class);
            startActivity(mIntent8);
            finish();
        }
        return super.onPreferenceTreeClick(paramPreferenceScreen, paramPreference);
    }

    protected void onResume() {
        super.onResume();
        // The preferences and their editor are fetched on every resume, before findPreferences and
        // updateSummaries, which need them.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        findPreferences();
        updateSummaries();
    }

    /**
     * The signature fits an android:onClick handler; the view argument is not read.
     */
    public void onReturn(View view) {
        finish();
    }

    protected void onStop() {
        super.onStop();
        // Resets the shared StreamConfig when the screen stops; the other settings screens here do
        // the same in their onStop.
        StreamConfig.getInstance().onReset();
    }

    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        boolean bool = true;
        // ACTION_OUTSIDE arrives because FLAG_WATCH_OUTSIDE_TOUCH is set in onCreate; such a touch
        // closes the screen and is reported as handled.
        if (MotionEvent.ACTION_OUTSIDE == paramMotionEvent.getAction()) {
            finish();
        } else {
            bool = super.onTouchEvent(paramMotionEvent);
        }
        return bool;
    }
}
