/*
 * Shows master and slave mode as two checkboxes and switches the device between them. A master tap
 * sends work mode 1 through CtrlInfoSender, at most once every two seconds. A slave tap opens a
 * dialog where the user enters an ID of at least 12 characters. That ID is saved in shared
 * preferences, packed into an 8-byte packet for CamController, and followed by work mode 2.
 * refreshState pulls the work mode from StreamConfig and the display name from VideoStatusBean
 * back into the checkboxes and the master summary. Both of those objects get this activity as
 * their listener, and onChanged posts the update to the UI thread. onResume must have loaded prefs
 * and prefsEditor before the dialog or its Send button is used.
 */
package com.dji.video.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.CtrlInfoSender;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.auth.ByteUtils;
import com.dji.video.bean.StreamConfig;
import com.dji.video.bean.VideoStatusBean;
import com.dji.video.listener.UpdateListener;

public class MasterSlaveSettings extends BaseSettingsActivity implements View.OnClickListener, UpdateListener {
    private static Preference.OnPreferenceChangeListener changeListener = new MasterSlaveSummaryListener();
    public Context appContext;
    Button btnSlaveCancel;
    Button btnSlaveSend;
    EditText etSlaveInput;
    private CheckBoxPreference masterModePref;
    private CheckBoxPreference slaveModePref;
    private SharedPreferences prefs;
    /**
     * Zero until the first master tap is accepted, so the first tap always passes the two-second
     * check.
     */
    private long lastMasterClickTime;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Built once by buildSlaveDialog and then reused. sendWorkMode and onDestroy dismiss it only
     * if it has been built.
     */
    private Dialog slaveDialog = null;

    private int sendCtrlInfo(byte[] packet) {
        // Returns the native result, and onClick treats a negative value as a failure.
        return CamController.native_sendCtrlInfo_async(packet, 8, 9);
    }

    /**
     * Package-private so other classes in this package can call it. A null display name becomes an
     * empty summary rather than being passed to setSummary.
     */
    final void refreshState() {
        updateModeCheckboxes(StreamConfig.getInstance().getWorkMode());
        String displayName = VideoStatusBean.getInstance().getDisplayName();
        String str = "";
        if (displayName != null) {
            str = displayName;
        }
        this.masterModePref.setSummary(str);
    }

    /**
     * Mode 1 checks only master and mode 2 checks only slave. Mode 0, or any other value, clears
     * both.
     */
    private void updateModeCheckboxes(int currentMode) {
        if (currentMode == 0) {
            this.masterModePref.setChecked(false);
            this.slaveModePref.setChecked(false);
        } else if (currentMode == 1) {
            this.masterModePref.setChecked(true);
            this.slaveModePref.setChecked(false);
        } else if (currentMode == 2) {
            this.masterModePref.setChecked(false);
            this.slaveModePref.setChecked(true);
        } else {
            this.masterModePref.setChecked(false);
            this.slaveModePref.setChecked(false);
        }
    }

    private void initPreferences() {
        addPreferences();
        setupViews();
    }

    private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_host_slave);
    }

    private void setupViews() {
    }

    private void showSlaveDialog() {
        buildSlaveDialog();
    }

    /**
     * The dialog and its views are built on the first call only. Every call reloads the saved ID
     * into the field, so text that was typed but never sent is replaced.
     */
    private void buildSlaveDialog() {
        String savedId = this.prefs.getString("slave_mode_id", "");
        if (this.slaveDialog == null) {
            View layout = ((LayoutInflater) this.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_slave_input, null);
            this.etSlaveInput = (EditText) layout.findViewById(R.id.et_hostid_input);
            this.btnSlaveSend = (Button) layout.findViewById(R.id.btn_slave_send);
            this.btnSlaveCancel = (Button) layout.findViewById(R.id.btn_slave_cancel);
            // Both buttons go to onClick, which tells them apart by view ID.
            this.btnSlaveSend.setOnClickListener(this);
            this.btnSlaveCancel.setOnClickListener(this);
            // Built on appContext, which onCreate sets to this activity, with the dark Holo theme.
            this.slaveDialog = new AlertDialog.Builder(this.appContext, AlertDialog.THEME_HOLO_DARK).setTitle(getString(R.string.dlg_slave_title)).setView(layout).create();
        }
        this.etSlaveInput.setText(savedId);
        if (!this.slaveDialog.isShowing()) {
            this.slaveDialog.show();
        }
    }

    @Override
    public void onChanged() {
        runOnUiThread(new MasterSlaveSettingsRunnable(this));
    }

    /**
     * Mode 1 sends one parameter, type 4 set to 1. Mode 2 sends type 4 set to 2 and type 3 set to
     * 1. Any other mode sends nothing and counts as success with result 0. On success the slave
     * dialog is dismissed if it exists, and that includes after a master tap.
     */
    protected void sendWorkMode(int mode) {
        int result;
        if (mode == 1) {
            result = CtrlInfoSender.getInstance().sendCommand(new int[]{4}, new int[]{mode}, 23);
        } else if (mode == 2) {
            result = CtrlInfoSender.getInstance().sendCommand(new int[]{4, 3}, new int[]{mode, 1}, 23);
        } else {
            result = 0;
        }
        if (result < 0) {
            GlobalState.showToast(this.appContext, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
        } else if (this.slaveDialog != null) {
            this.slaveDialog.dismiss();
        }
    }

    /**
     * Fills 8 bytes: byte 0 is the first byte of hexToBytes(suffix), and bytes 1 and 2 are the
     * first bytes of toBytes(4) and toBytes(9). Bytes 3 to 7 are the first five bytes of
     * hexToBytes(prefix). The suffix comes before the prefix in both the arguments and the packet.
     * System.arraycopy throws IndexOutOfBoundsException if a source array is shorter than the
     * count it copies.
     */
    public byte[] buildSlavePacket(String suffix, String prefix) {
        byte[] packet = new byte[8];
        System.arraycopy(ByteUtils.hexToBytes(suffix), 0, packet, 0, 1);
        System.arraycopy(ByteUtils.toBytes(4), 0, packet, 1, 1);
        System.arraycopy(ByteUtils.toBytes(9), 0, packet, 2, 1);
        System.arraycopy(ByteUtils.hexToBytes(prefix), 0, packet, 3, 5);
        return packet;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_slave_send:
                String slaveId = this.etSlaveInput.getText().toString();
                // An ID under 12 characters shows an error and returns before anything is saved or
                // sent. A longer ID passes, but only its first 12 characters are packed.
                if (TextUtils.isEmpty(slaveId) || slaveId.length() < 12) {
                    this.etSlaveInput.setError(getString(R.string.dlg_slave_id_hint));
                    return;
                }
                // The whole text is saved, so buildSlaveDialog shows it again the next time the
                // dialog opens.
                this.prefsEditor.putString("slave_mode_id", slaveId);
                this.prefsEditor.commit();
                // Example: for "0123456789AB" the prefix is "0123456789" and the suffix is "AB".
                String prefix = slaveId.substring(0, 10);
                String suffix = slaveId.substring(10, 12);
                // A failed send unchecks slave and shows a toast, but the steps below still run.
                if (sendCtrlInfo(buildSlavePacket(suffix, prefix)) < 0) {
                    GlobalState.showToast(this.appContext, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
                    this.slaveModePref.setChecked(false);
                }
                // Sent whatever the packet result was. refreshState then sets both boxes from
                // StreamConfig's work mode, which can override the uncheck above.
                sendWorkMode(2);
                refreshState();
                return;
            case R.id.btn_slave_cancel:
                // Cancel sends nothing; refreshState then re-syncs both boxes with the stored work
                // mode.
                this.slaveDialog.dismiss();
                this.slaveModePref.setChecked(false);
                refreshState();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_mode);
        initPreferences();
        // Set to the activity itself rather than the application context. buildSlaveDialog builds
        // an AlertDialog and inflates a layout on it, and onResume reads preferences through it.
        this.appContext = this;
        // Must come after initPreferences, because findPreference finds these keys only once the
        // XML has been added.
        this.masterModePref = (CheckBoxPreference) findPreference("master_mode");
        this.slaveModePref = (CheckBoxPreference) findPreference("slave_mode");
        StreamConfig.getInstance().setListener(this);
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if ("master_mode".equals(key)) {
            // Ignore repeated taps within two seconds
            if (System.currentTimeMillis() - this.lastMasterClickTime > 2000L) {
                this.lastMasterClickTime = System.currentTimeMillis();
                sendWorkMode(1);
            }
        } else if ("slave_mode".equals(key)) {
            // Only opens the dialog. The work mode is sent later, from the dialog's Send button.
            showSlaveDialog();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // prefs and prefsEditor stay null until the first resume, and the dialog and the Send path
        // both use them.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        this.prefsEditor = this.prefs.edit();
        // onStop clears this listener, so it is set again on every resume.
        VideoStatusBean.getInstance().setListener(this);
        refreshState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoStatusBean.getInstance().clearListener();
        StreamConfig.getInstance().onReset();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that a showing dialog does not outlive
        // the activity's window.
        if (this.slaveDialog != null) {
            this.slaveDialog.dismiss();
        }
        super.onDestroy();
    }
}
