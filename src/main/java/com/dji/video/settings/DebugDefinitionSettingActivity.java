/*
 * A debug preference screen that sends three kinds of control values through CtrlInfoSender, all
 * under command id 23: an mcs level from 0 to 5 (item 10), an anti-interference on/off state (item
 * 6) and a legal state of 1 or 2 (item 2). A tap arrives in onPreferenceTreeClick, which picks the
 * send method by preference key, and a negative sendCommand result counts as failure and shows the
 * send_mcs_failed toast. The six mcs boxes behave as a radio group kept by setMcsChecked. The
 * activity registers as StreamConfig's UpdateListener, and loadSettings maps StreamConfig's mcs,
 * transmit state and mode back onto the controls.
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
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.dji.video.CtrlInfoSender;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;
import com.dji.video.listener.UpdateListener;

public class DebugDefinitionSettingActivity extends BaseSettingsActivity implements OnPreferenceChangeListener, UpdateListener {
    public Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private CheckBoxPreference mcs0Pref;
    private CheckBoxPreference mcs1Pref;
    private CheckBoxPreference mcs2Pref;
    private CheckBoxPreference mcs3Pref;
    private CheckBoxPreference mcs4Pref;
    private CheckBoxPreference mcs5Pref;
    private CheckBoxPreference antiInterferencePref;
    private SwitchPreference legalPref;
    private String tag = this.getClass().getSimpleName();
    
    private void setupPreferences() {
        addPreferences();
        setupListeners();
    }

    private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_definition_debug);
    }

    private void setupListeners() {
        ;
    }

    private static OnPreferenceChangeListener changeListener = new DebugDefinitionSummaryListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_transmission_mode);
        setupPreferences();
        // context is the application context here; it backs the default SharedPreferences and
        // every toast in this class.
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        // These casts assume pref_definition_debug defines mcs0 to mcs5 and anti as check boxes
        // and legal as a switch, and they must run after setupPreferences has inflated that XML or
        // findPreference finds nothing.
        mcs0Pref = (CheckBoxPreference) findPreference("mcs0");
        mcs1Pref = (CheckBoxPreference) findPreference("mcs1");
        mcs2Pref = (CheckBoxPreference) findPreference("mcs2");
        mcs3Pref = (CheckBoxPreference) findPreference("mcs3");
        mcs4Pref = (CheckBoxPreference) findPreference("mcs4");
        mcs5Pref = (CheckBoxPreference) findPreference("mcs5");
        antiInterferencePref = (CheckBoxPreference) findPreference("anti");
        legalPref = (SwitchPreference) findPreference("legal");
        // Registers this screen for StreamConfig updates, so the boxes follow the unit's report.
        StreamConfig.getInstance().setListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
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
        // The tapped box has already toggled by the time this runs, so isChecked below gives the
        // state the user just chose.
        String key = preference.getKey();
        System.out.println("onPreferenceTreeClick " +key);
        // Each mcs key sends its own digit as the level: tapping mcs3 calls sendMcs(3), which on
        // success leaves only mcs3 checked.
        if ("mcs0".equals(key)) {
            sendMcs(0);
        } else if ("mcs1".equals(key)) {
            sendMcs(1);
        } else if ("mcs2".equals(key)) {
            sendMcs(2);
        } else if ("mcs3".equals(key)) {
            sendMcs(3);
        } else if ("mcs4".equals(key)) {
            sendMcs(4);
        } else if ("mcs5".equals(key)) {
            sendMcs(5);
        } else if ("anti".equals(key)) {
            System.out.println("## anti click");
            // Checked sends 1 and unchecked sends 0, the same codes updateAntiInterferenceUi maps
            // back; a failed send shows the toast and leaves the box as tapped.
            if(antiInterferencePref.isChecked()) {
                if(sendAntiInterference(1) < 0){
                    Toast.makeText(context, context.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
                }   
            }else{
                if(sendAntiInterference(0) < 0){
                    Toast.makeText(context, context.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
                }
            }
        } else if ("legal".equals(key)) {
            // Checked sends 1 and unchecked sends 2, matching updateLegalUi; if either send fails
            // the switch is forced off and setPersistent(false) stops the preference writing its
            // value to SharedPreferences.
            if(legalPref.isChecked()) {
                if(sendLegal(1) < 0){
                    Toast.makeText(context, context.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
                    legalPref.setChecked(false);
                    legalPref.setPersistent(false);
                }   
            }else{
                if(sendLegal(2) < 0){
                    Toast.makeText(context, context.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
                    legalPref.setChecked(false);
                    legalPref.setPersistent(false);
                }
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    /**
     * Keeps the six boxes as a radio group: for mcs 0 to 5 exactly that box is checked and the
     * other five are cleared, while any other value leaves all six untouched.
     */
    private void setMcsChecked(int mcs) {
        if(mcs == 0) {
            mcs0Pref.setChecked(true);
            mcs1Pref.setChecked(false);
            mcs2Pref.setChecked(false);
            mcs3Pref.setChecked(false);
            mcs4Pref.setChecked(false);
            mcs5Pref.setChecked(false);
        } else if(mcs == 1) {
            mcs0Pref.setChecked(false);
            mcs1Pref.setChecked(true);
            mcs2Pref.setChecked(false);
            mcs3Pref.setChecked(false);
            mcs4Pref.setChecked(false);
            mcs5Pref.setChecked(false);
        }  else if(mcs == 2) {
            mcs0Pref.setChecked(false);
            mcs1Pref.setChecked(false);
            mcs2Pref.setChecked(true);
            mcs3Pref.setChecked(false);
            mcs4Pref.setChecked(false);
            mcs5Pref.setChecked(false);
        }  
        else if(mcs == 3) {
            mcs0Pref.setChecked(false);
            mcs1Pref.setChecked(false);
            mcs2Pref.setChecked(false);
            mcs3Pref.setChecked(true);
            mcs4Pref.setChecked(false);
            mcs5Pref.setChecked(false);
        }
        else if(mcs == 4) {
            mcs0Pref.setChecked(false);
            mcs1Pref.setChecked(false);
            mcs2Pref.setChecked(false);
            mcs3Pref.setChecked(false);
            mcs4Pref.setChecked(true);
            mcs5Pref.setChecked(false);
        }
        else if(mcs == 5) {
            mcs0Pref.setChecked(false);
            mcs1Pref.setChecked(false);
            mcs2Pref.setChecked(false);
            mcs3Pref.setChecked(false);
            mcs4Pref.setChecked(false);
            mcs5Pref.setChecked(true);
        }
    }

    @Override
    public void onChanged() {
        // runOnUiThread runs DebugDefinitionRunnable at once if already on the UI thread and posts
        // it there otherwise, so preference widgets are only touched from that thread.
        runOnUiThread(new DebugDefinitionRunnable(this));
    }
    
    protected void sendMcs(int mcs) {
        // Sends a single item/value pair, item 10 carrying the level under command id 23.
        int[] ctrlItem = new int[] {  10 };
        int[] value = new int[] {  mcs };
        final int cmdId = 23;
        // On failure the boxes fall back to the level stored under "definition" in the default
        // SharedPreferences, or 2 if none is stored; a failed sendMcs(5) with nothing stored
        // re-checks mcs2.
        if (CtrlInfoSender.getInstance().sendCommand(ctrlItem, value, cmdId) < 0){
            Toast.makeText(context, context.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
            int m = preferences.getInt("definition", 2);
            setMcsChecked(m);
        }else{
            setMcsChecked(mcs);
        }
    }
    
    /**
     * Returns sendCommand's raw result so the caller decides how to report failure; a negative
     * value means the send failed.
     */
    protected int sendAntiInterference(int state) {
        int result = 0;
        int[] ctrlItem = new int[] {  6 };
        int[] value = new int[] {  state };
        final int cmdId = 23;
        result = CtrlInfoSender.getInstance().sendCommand(ctrlItem, value, cmdId);
        System.out.println("onSetAntiInterferance");
        return result;
    }

    /**
     * Reads all three values from StreamConfig and pushes each to its control; a value outside a
     * control's mapped codes leaves that control as it was.
     */
    protected void loadSettings() {
        int mcsValue = StreamConfig.getInstance().getMcs();
        int antiState = StreamConfig.getInstance().getTransmitState();
        int state = StreamConfig.getInstance().getMscMode();
        setMcsChecked(mcsValue);
        updateAntiInterferenceUi(antiState);
        updateLegalUi(state);
    }

    protected void updateAntiInterferenceUi(int antiState) {
        // Only 0 and 1 are mapped; any other state leaves the box unchanged.
        if(antiState == 0) {
            antiInterferencePref.setChecked(false);
        } else if (antiState == 1) {
            antiInterferencePref.setChecked(true);
        }
    }
    
    protected void updateLegalUi(int state) {
        // State 1 turns the switch on and 2 turns it off, the same codes sendLegal sends; other
        // values change nothing.
        if(state == 1) {
            legalPref.setChecked(true);
        } else if (state == 2) {
            legalPref.setChecked(false);
        }
    }

    /**
     * Same shape as sendAntiInterference but with item 2; the result is returned for
     * onPreferenceTreeClick to check.
     */
    protected int sendLegal(int state) {
        int result = 0;
        int[] ctrlItem = new int[] {  2 };
        int[] value = new int[] {  state };
        final int cmdId = 23;
        result = CtrlInfoSender.getInstance().sendCommand(ctrlItem, value, cmdId);
        return result;
    }
}
