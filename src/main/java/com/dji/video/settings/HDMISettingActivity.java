/*
 * An HDMI settings screen that mirrors StreamConfig and sends changes to the unit. Taps on the OSD
 * and sync display boxes start HdmiOsdSetTask or HdmiSyncDisplaySetTask with 1 or 0. The two
 * frequency entries open FrameRateSettingActivity with a type extra and finish this screen, and
 * the margin entry opens a dialog of four seek bars. sendOsdMargin sends command 31 directly
 * through CtrlInfoSender, and on success writes the value into StreamConfig and refreshes the
 * summaries. updateSummaries turns StreamConfig's streamType, channelId and active flag into the
 * visible state; StreamConfig updates go through onChanged to HdmiSettingRunnable on the UI
 * thread.
 */
package com.dji.video.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dji.video.CtrlInfoSender;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;
import com.dji.video.listener.UpdateListener;

public class HDMISettingActivity extends BaseSettingsActivity implements OnPreferenceChangeListener, OnClickListener, UpdateListener {
    public Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    CheckBoxPreference dispOsdPref;
    /**
     * Looked up in onCreate beside dispOsdPref.
     */
    CheckBoxPreference syncDisPref;
    private String tag = "DefinitionSettingActivity";
    private Preference hz720Pref;
    private Preference hz1080Pref;
    
    private Preference testItemPref;
    private AlertDialog alertDialog = null;

    private void setupPreferences() {
        addPreferences();

        setupListeners();
    }

    private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_hdmi);
    }

    private void setupListeners() {
        ;
    }

    private static OnPreferenceChangeListener changeListener = new HdmiSummaryListener();
    
    /**
     * Sends command 31 with param as the parameter id and margin as its value; StreamConfig is
     * updated only when the send succeeds.
     */
    protected int sendOsdMargin(int param, int margin) {
        int result = 0;
        int[] paramName = new int[] {  param };
        int[] osdMargin = new int[] {  margin };
        
        if(CtrlInfoSender.getInstance().sendCommand(paramName, osdMargin, 31) < 0) {
            GlobalState.showToast(context, context.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
            result = -1;
        } else {
            StreamConfig.getInstance().setFrameParam(param, margin);
            updateSummaries();
        }
        return result;
    }

    /**
     * Set only inside showOsdMarginDialog; onClick reads it, so the dialog must have been shown
     * before a plus or minus click is handled.
     */
    SeekBar osdMarginSeekBar;
    int osdMarginValue;

    /**
     * Each of the four bars starts from its own StreamConfig field (width, height, frameRate,
     * bitDepth) and gets its own listener class, but only the first bar is kept in a field. The
     * inflater comes from context, so this relies on onCreate having set it.
     */
    private void showOsdMarginDialog() {
        LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View v = inflater.inflate(R.layout.widget_margins_input2, null);

        osdMarginSeekBar = (SeekBar) v.findViewById(R.id.seekBar1);
        osdMarginSeekBar.setProgress(StreamConfig.getInstance().width);
        osdMarginSeekBar.setOnSeekBarChangeListener(new HdmiSeekBarListener(this));

        SeekBar osdMarginSeekBar2 = (SeekBar) v.findViewById(R.id.seekBar2);
        osdMarginSeekBar2.setProgress(StreamConfig.getInstance().height);
        osdMarginSeekBar2.setOnSeekBarChangeListener(new HdmiSeekBarListener2(this));
        
        SeekBar osdMarginSeekBar3 = (SeekBar) v.findViewById(R.id.seekBar3);
        osdMarginSeekBar3.setProgress(StreamConfig.getInstance().frameRate);
        osdMarginSeekBar3.setOnSeekBarChangeListener(new HdmiSeekBarListener3(this));
        
        SeekBar osdMarginSeekBar4 = (SeekBar) v.findViewById(R.id.seekBar4);
        osdMarginSeekBar4.setProgress(StreamConfig.getInstance().bitDepth);
        osdMarginSeekBar4.setOnSeekBarChangeListener(new HdmiSeekBarListener4(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(getString(R.string.pref_general_margin_title));
        builder.setView(v);
        Dialog dialog = builder.create();
        // A touch outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_hdmi);
        setupPreferences();
        this.context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        // These lookups must come before updateSummaries below, which writes summaries and the OSD
        // check onto them.
        dispOsdPref = (CheckBoxPreference) findPreference("disp_osd");
        syncDisPref = (CheckBoxPreference) findPreference("sync_dis");
        hz720Pref = findPreference("720_hz");

        hz1080Pref = findPreference("1080_hz");
        
        updateSummaries();

        testItemPref = findPreference("test_item");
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
    public void onChanged() {
        runOnUiThread(new HdmiSettingRunnable(this));
    }

    void updateSummaries(){
        
        // Codes 0 and 1 read as 60 Hz and 50 Hz, the same codes FrameRateSettingActivity sends,
        // and any other value shows just "HZ"; streamType drives the 720 entry and channelId
        // drives the 1080 entry.
        int freq = StreamConfig.getInstance().streamType;
        if (freq == 0) {
            hz720Pref.setSummary("60HZ");
        } else if (freq == 1) {
            hz720Pref.setSummary("50HZ");
        } else {
            hz720Pref.setSummary("HZ");
        }

        int freq1080 = StreamConfig.getInstance().channelId;
        if (freq1080 == 0) {
            hz1080Pref.setSummary("60HZ");
        } else if (freq1080 == 1) {
            hz1080Pref.setSummary("50HZ");
        } else {
            hz1080Pref.setSummary("HZ");
        }
        // The OSD box follows StreamConfig.isActive, so each refresh replaces a local toggle with
        // StreamConfig's state.
        boolean isActive = StreamConfig.getInstance().isActive();
        dispOsdPref.setChecked(isActive);

    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        System.out.println(" definition onPreferenceTreeClick");
        
        String key = preference.getKey();
        if ("disp_osd".equals(key)) {
            // The box has already toggled when this runs, so state is the newly chosen value: 1
            // when now checked, 0 otherwise.
            int state = dispOsdPref.isChecked() ? 1 : 0;
            new HdmiOsdSetTask(this, state).execute();
        } else if ("sync_dis".equals(key)) {
            int state = syncDisPref.isChecked() ? 1 : 0;
            new HdmiSyncDisplaySetTask(this, state).execute();
        } else if ("720_hz".equals(key)) {
            // Type 3 makes FrameRateSettingActivity show streamType and type 2 makes it use
            // channelId; this screen finishes and is started again by that activity when the user
            // leaves it.
            Intent intent = new Intent(this, FrameRateSettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 3);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if ("1080_hz".equals(key)) {
            Intent intent = new Intent(this, FrameRateSettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if ("osd_margin".equals(key)) {
            showOsdMarginDialog();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSummaries();
    }

    @Override
    public void onClick(View v) {
       // Ids other than the two buttons leave progress at 0, so the bar resets to 0 and 0 is sent.
       int progress=0;

       if(v.getId()==R.id.button_minus){
          // Minus stops at 0 and plus at 50; at progress 50, plus gives 51, which is clamped back
          // to 50.
          progress = osdMarginSeekBar.getProgress()-1;
          if(progress<0)
            progress=0;
       }else if(v.getId()==R.id.button_plus){
          progress = osdMarginSeekBar.getProgress()+1;
          if(progress>50)
            progress=50;
       }
       osdMarginSeekBar.setProgress(progress);

       // Sends the first seek bar's key (4) with the new progress; this acts on the first
       // seek bar only.
       sendOsdMargin(4, progress);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop calls StreamConfig.onReset, as the other settings screens here do.
        StreamConfig.getInstance().onReset();
    }
}
