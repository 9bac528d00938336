/*
 * A preference screen offering three fixed definition choices and an auto mode, with the check
 * boxes mirroring StreamConfig. A tap in onPreferenceTreeClick starts an async task:
 * DefinitionSettingTask for auto mode, or BandwidthSettingTask with a definition code and a rate
 * for the others. onResume calls loadState, which reads StreamConfig's mcs and debugFlag and
 * passes them to updateCheckBoxUi. StreamConfig updates reach onChanged and are handed to
 * DefinitionSettingRunnable on the UI thread, and onStop calls StreamConfig.onReset.
 */
package com.dji.video.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;
import com.dji.video.listener.UpdateListener;

public class DefinitionSettingActivity extends BaseSettingsActivity implements OnPreferenceChangeListener, UpdateListener {
    public Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private CheckBoxPreference hdDistancePref;
    private CheckBoxPreference hdQualityPref;
    private CheckBoxPreference fullHdPref;
    private CheckBoxPreference autoModePref;
    private String tag = "DefinitionSettingActivity";
    private AlertDialog alertDialog = null;
    
    private void setupPreferences() {
        addPreferences();

        setupListeners();
    }

    private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_definition);
    }

    private void setupListeners() {
        ;
    }

    private static OnPreferenceChangeListener changeListener = new SummaryChangeListener();
    
    /**
     * Enables or disables all four choices together, auto mode included.
     */
    void setCheckBoxesEnabled(boolean enabled){
        hdDistancePref.setEnabled(enabled);
        hdQualityPref.setEnabled(enabled);
        fullHdPref.setEnabled(enabled);
        autoModePref.setEnabled(enabled);
    }
    
    boolean checkboxesUpdating = false;
    /**
     * When StreamConfig reports rotation, the three fixed choices are disabled, auto mode stays
     * enabled and no box is re-checked. Otherwise isDebug 1 means auto, so only auto_mode is
     * checked. Any other isDebug checks the box whose code equals defin (2 hd_distance, 3
     * hd_quality, 4 full_hd) and stores defin in GlobalState.streamType; for example, defin 3
     * leaves only hd_quality checked and sets streamType to 3, while defin 1 leaves all four
     * unchecked.
     */
    final void updateCheckBoxUi(int defin, int isDebug) {
        System.out.println("setCheckBoxUI defin ativity " +defin);
        boolean autoMode = false;
        if(StreamConfig.getInstance().isRotated()){
            hdDistancePref.setEnabled(false);
            hdQualityPref.setEnabled(false);
            fullHdPref.setEnabled(false);
        }else{

            if(isDebug == 1){
                hdDistancePref.setChecked(false);
                hdQualityPref.setChecked(false);
                fullHdPref.setChecked(false);
                autoMode = true;
                autoModePref.setChecked(autoMode);
            }else{
                autoModePref.setChecked(false);
                hdDistancePref.setChecked(defin == 2 ? true:false);
                hdQualityPref.setChecked(defin == 3 ? true:false);
                fullHdPref.setChecked(defin == 4 ? true:false);
                GlobalState.streamType = defin;
            }
        }
    }
    
    @Override
    public void onChanged() {
        runOnUiThread( new DefinitionSettingRunnable(this));
    }
    
    protected void sendDefinition(int defin) {
        new DefinitionSettingTask(this, defin).execute();
    }
    
    protected void sendDefinitionAndFrame(int defin, int rate) {
        new BandwidthSettingTask(this, defin, rate).execute();
    }
    
    protected void loadState() {
        int mcsValue = StreamConfig.getInstance().getMcs();
        int isDebug = StreamConfig.getInstance().debugFlag;
        updateCheckBoxUi(mcsValue, isDebug);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_transmission_mode);
        setupPreferences();
        // Unlike the debug screen, context here is the activity itself.
        this.context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        // These lookups must follow setupPreferences, since the keys exist only once
        // pref_definition is inflated.
        hdDistancePref = (CheckBoxPreference) findPreference("hd_distance");
        hdQualityPref = (CheckBoxPreference) findPreference("hd_quality");
        fullHdPref = (CheckBoxPreference) findPreference("full_hd");
        autoModePref = (CheckBoxPreference) findPreference("auto_mode");
        StreamConfig.getInstance().setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadState();
    }

    /**
     * UI click
     */
    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        System.out.println(" definition onPreferenceTreeClick");
        String key = preference.getKey();
        if ("hd_distance".equals(key)) {
            // The codes sent here are the ones updateCheckBoxUi reads back: 2, 3 and 4 for the
            // fixed choices, with rate 0 for hd_distance and 1 for the other two, and 1 for auto
            // mode.
            sendDefinitionAndFrame(2,0);

        } else if ("hd_quality".equals(key)) {
            sendDefinitionAndFrame(3, 1);
        } else if ("full_hd".equals(key)) {
            sendDefinitionAndFrame(4, 1);
        } else if ("auto_mode".equals(key)) {
            sendDefinition(1);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onStop() {
        super.onStop();
        StreamConfig.getInstance().onReset();
    }
}
