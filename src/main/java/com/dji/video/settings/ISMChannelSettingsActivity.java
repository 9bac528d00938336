/*
 * Lets the user pick one of eight channels, 12 through 19, as a set of checkboxes where only one
 * stays checked, and sends the pick to the device. A tap in onPreferenceTreeClick checks the
 * matching box and sends its index plus 12 through CtrlInfoSender. refreshCheckedChannel goes the
 * other way: it reads the current front frame from StreamConfig and checks that box. onResume must
 * run before any checkbox work, because it fills the static preferenceManager those lookups use.
 * It also starts a 100 ms poll timer, which onDestroy cancels. Back, the return button or a touch
 * outside the window all return to ChannelSettings and finish this screen.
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

import com.dji.video.CtrlInfoSender;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;
import com.dji.video.listener.UpdateListener;
import com.dji.video.widgets.FreqSnrView;

import java.util.Timer;

public class ISMChannelSettingsActivity extends PreferenceActivity implements UpdateListener {
    /**
     * Index i maps to channel i + 12, so each key name runs one ahead of the channel sent:
     * "man_chanel13" is index 0 and sends channel 12.
     */
    private static final String[] channelKeys = new String[]{"man_chanel13", "man_chanel14", "man_chanel15", "man_chanel16", "man_chanel17", "man_chanel18", "man_chanel19", "man_chanel20"};
    private static Preference.OnPreferenceChangeListener channelChangeListener = new IsmChannelSummaryListener();
    /**
     * Static and assigned in onResume. checkChannel looks up the checkboxes through it, so a call
     * made before the first resume has nothing to search.
     */
    private static PreferenceManager preferenceManager;
    public Context appContext;
    FreqSnrView snrView;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    /**
     * Null until startPollTimer creates it, and null again after onDestroy cancels it.
     */
    Timer pollTimer = null;

    private void openChannelSettings() {
        startActivity(new Intent(this, ChannelSettings.class));
        finish();
    }

    /**
     * Checks the box at index value and unchecks the other seven. A value outside 0..7 leaves all
     * eight unchecked.
     */
    private void checkChannel(int value) {
        for (int i = 0; i < channelKeys.length; i++) {
            if (i == value) {
                ((CheckBoxPreference) preferenceManager.findPreference(channelKeys[value])).setChecked(true);
            } else {
                ((CheckBoxPreference) preferenceManager.findPreference(channelKeys[i])).setChecked(false);
            }
        }
    }

    private void initPreferences() {
        addPreferences();
        setupViews();
    }

    private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_man_chl);
    }

    private void setupViews() {
    }

    /**
     * Package-private so other classes in this package can call it. Example: a front frame of 15
     * checks index 3, "man_chanel16". A frame of 11 or 20 leaves the boxes unchanged.
     */
    final void refreshCheckedChannel() {
        int frontFrame = StreamConfig.getInstance().getFrontFrame();
        // Only channels 12..19 belong to this screen
        if (frontFrame >= 12 && frontFrame <= 19) {
            checkChannel(frontFrame - 12);
        }
    }

    private void startPollTimer() {
        if (this.pollTimer == null) {
            this.pollTimer = new Timer();
            IsmChannelRefreshTimerTask refreshTimerTask = new IsmChannelRefreshTimerTask(this);
            // The first run is immediate, then one every 100 ms. Timer runs its tasks on its own
            // background thread, not the UI thread.
            this.pollTimer.schedule(refreshTimerTask, 0L, 100L);
        }
    }

    final void refreshSnrView() {
        this.snrView.refresh();
    }

    /**
     * Returns the sender's result, and callers treat a negative value as a failed send. Types 1, 2
     * and 3 carry the channel, 1 and 0, in that order.
     */
    protected int sendChannel(int channel) {
        int[] paramTypes = new int[]{1, 2, 3};
        int[] paramValues = new int[]{channel, 1, 0};
        return CtrlInfoSender.getInstance().sendCommand(paramTypes, paramValues, 23);
    }

    @Override
    public void onChanged() {
        // runOnUiThread runs the runnable at once when already on the UI thread and posts it
        // otherwise, so the work always happens on the UI thread.
        runOnUiThread(new IsmChannelSettingsRunnable(this));
    }

    @Override
    public void onBackPressed() {
        openChannelSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-modal window that is told about touches outside of it
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.layout_man_setting_channel);
        this.snrView = (FreqSnrView) findViewById(R.id.snrView);
        initPreferences();
        this.appContext = getApplicationContext();
        // Registers this activity with StreamConfig as its listener. That is the object whose
        // callbacks arrive through onChanged.
        StreamConfig.getInstance().setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.pollTimer != null) {
            // Cancelling stops any further scheduled runs of the poll task.
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Log.d("ManChannelSettingsActivity", "onPreferenceTreeClick");
        String key = preference.getKey();
        for (int i = 0; i < channelKeys.length; i++) {
            if (channelKeys[i].equals(key)) {
                checkChannel(i);
                // The box is checked before the send, so it stays checked even when the send fails
                // and the toast is shown.
                if (sendChannel(i + 12) < 0) {
                    GlobalState.showToast(this.appContext, this.appContext.getResources().getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
                }
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        this.prefsEditor = this.prefs.edit();
        // Must be set before refreshCheckedChannel runs on the next line, because that method
        // finds the checkboxes through it.
        preferenceManager = getPreferenceManager();
        refreshCheckedChannel();
        // Called on every resume, but the null check means only the first call creates a timer.
        startPollTimer();
    }

    /**
     * Takes a View, which fits the signature of an XML onClick handler. It has the same effect as
     * Back.
     */
    public void onReturn(View view) {
        openChannelSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // StreamConfig.onReset runs every time the activity stops, not only when it is destroyed.
        StreamConfig.getInstance().onReset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE reaches this window because of FLAG_WATCH_OUTSIDE_TOUCH. Every other
        // action falls through to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                openChannelSettings();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
