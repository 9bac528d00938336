/*
 * Manual channel picker that shows one checkbox per configured channel, keeps exactly one checked
 * and sends a channel command when a box is tapped. Of 32 fixed keys, only those whose number
 * appears in ChannelSettings.channelIds stay on screen. In ten-channel mode a tap sends the box
 * index plus 11, and the StreamConfig front frame minus 11 picks the box to check. A 100 ms timer
 * and StreamConfig's change callback keep the view refreshed, while back, onReturn and outside
 * touches all go back to ChannelSettings.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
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

public class AllChannelSettingsActivity extends PreferenceActivity implements UpdateListener {
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Static, so all instances share it; onCreate and onResume both reassign it from the current
	 * activity before use.
	 */
	private static PreferenceManager preferenceManager;
	
	FreqSnrView snrView;
	public Context context;
	Timer refreshTimer = null;
	/**
	 * Index i holds the key for channel number i + 1, so index 0 is "man_chanel1"; selectChannel
	 * and the command code work with the index.
	 */
	private static final String[] channelKeys = {
		"man_chanel1",
		"man_chanel2",
		"man_chanel3",
		"man_chanel4",
		"man_chanel5",
		"man_chanel6",
		"man_chanel7",
		"man_chanel8",
		"man_chanel9",
		"man_chanel10",
		"man_chanel11",
		"man_chanel12",
		"man_chanel13",
		"man_chanel14",
		"man_chanel15",
		"man_chanel16",
		"man_chanel17",
		"man_chanel18",
		"man_chanel19",
		"man_chanel20",
		"man_chanel21",
		"man_chanel22",
		"man_chanel23",
		"man_chanel24",
		"man_chanel25",
		"man_chanel26",
		"man_chanel27",
		"man_chanel28",
		"man_chanel29",
		"man_chanel30",
		"man_chanel31",
		"man_chanel32",
    };
	
	private void openChannelSettings() {
		Intent intent = new Intent(this, ChannelSettings.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Checks only the box at channelIndex and unchecks every other key still present; keys already
	 * removed from the screen come back null and are skipped.
	 */
	private void selectChannel(int channelIndex) {
		for (int i = 0; i < channelKeys.length; i++) {
			CheckBoxPreference selected = (CheckBoxPreference) preferenceManager
					.findPreference(channelKeys[i]);
			if (selected != null) {
				if (i == channelIndex) {
					selected.setChecked(true);
				} else {
					selected.setChecked(false);
				}
			}
		}	
	}
	private static Preference.OnPreferenceChangeListener changeListener = new AllChannelSummaryListener();
	
	private void setupPreferences() {
		addDebugPreferences();
		setupListeners();
		
		PreferenceGroup category = (PreferenceGroup) findPreference("category_channel");
		
		// keep only the channels listed in the channel configuration
		for (int i = 0; i < channelKeys.length; i++) {
			CheckBoxPreference selected = (CheckBoxPreference) preferenceManager
					.findPreference(channelKeys[i]);
			
			if (selected != null) {
				
				// A key survives only if "man_chanel" plus some configured id equals it, so ids
				// match as 1-based numbers; with channelIds 1 to 10, keys 11 to 32 are removed.
				boolean exist = false;
				for (int j = 0; j < ChannelSettings.channelIds.size(); j++) {
					String channelName = String.format("man_chanel%d", ChannelSettings.channelIds.get(j));
					if (channelName.equals(channelKeys[i])) {
						exist = true;
						break;
					}
				}
				if (exist == false) {
					category.removePreference(selected);
				}
			}
		}	
	}
	
	private void addDebugPreferences() {
		addPreferencesFromResource(R.xml.pref_man_chl_debug);
	}
	
	private void setupListeners() {
	}	
	
	/**
	 * Converts the StreamConfig front frame to a box index; in ten-channel mode 13 becomes 13 - 11
	 * = 2, which checks "man_chanel3". Results outside 0 to 31 leave the boxes as they are.
	 */
	final void refreshSelection() {
		StreamConfig config = StreamConfig.getInstance();
		int channelid = config.getFrontFrame();
		
		if (ChannelSettings.isTenChannels == true) {
			channelid -= 11;
		}
		if (channelid >= 0 && channelid <= 31)
			selectChannel(channelid);					
	}
	
	/**
	 * The timer is created only once; it runs AllChannelTimerTask at once and then every 100 ms
	 * until onDestroy cancels it.
	 */
	private void startRefreshTimer() {
		if (this.refreshTimer == null) {
			this.refreshTimer = new Timer();		        
			AllChannelTimerTask updateTask = new AllChannelTimerTask(this);  
	        refreshTimer.schedule(updateTask,0, 100); 			
		}
	}
	
	final void refreshSnrView() {
		snrView.refresh();
	}
	
	/**
	 * Sends three key/value pairs with code 23: key 1 carries the channel id, key 2 is 1 outside
	 * ten-channel mode and 0 inside it, and key 3 stays 0. Callers treat a negative return as
	 * failure.
	 */
	protected int sendChannelCommand(int channelId) {
		int[] keys = {1, 2, 3};
		int[] values = new int[3];
		
		values[0] = channelId;
		values[1] = !ChannelSettings.isTenChannels ? 1 : 0;
		
		CtrlInfoSender defaultSender = CtrlInfoSender.getInstance();		
		return defaultSender.sendCommand(keys, values, 23);		
	}
	
	/**
	 * StreamConfig calls this on changes; the refresh is posted so it runs on the UI thread
	 * whichever thread calls onChanged.
	 */
	@Override
	public void onChanged() {
		AllChannelRefreshRunnable runnable = new AllChannelRefreshRunnable(this);
		
		runOnUiThread(runnable);
	}
	
	@Override
	public void onBackPressed() {
		openChannelSettings();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// let touches outside the window reach onTouchEvent
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setContentView(R.layout.layout_man_setting_channel);		
		snrView = (FreqSnrView) findViewById(R.id.snrView);
		
		preferenceManager = getPreferenceManager();
		setupPreferences();		
		
		context = getApplicationContext();
		StreamConfig config = StreamConfig.getInstance();
		config.setListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	
	
	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		Log.d("ManChannelSettingsActivity", "onPreferenceTreeClick");
		
		String clickedKey = preference.getKey();
		for (int i = 0; i < channelKeys.length; i++) {
			if (channelKeys[i].equals(clickedKey)) {
				// The index is the id sent, except in ten-channel mode where 11 is added, so
				// tapping index 0 sends 11 and index 9 sends 20.
				int channelId = i;
				selectChannel(i);				
				if (ChannelSettings.isTenChannels == true) {
					channelId = i + 11;
				}
				
				// The box is already checked before the send and stays checked if it fails; on
				// success, ten-channel ids 11 and 20 (the first and tenth box) also show the
				// no_ism_warning toast.
				if (sendChannelCommand(channelId) < 0) {
					String title = context.getResources().getString(R.string.send_mcs_failed);
					GlobalState.showToast(context, title, Toast.LENGTH_SHORT);
				} else if (ChannelSettings.isTenChannels == true
						&& (channelId == 11 || channelId == 20)){
					String error = context.getResources().getString(R.string.no_ism_warning);
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		preferenceManager = getPreferenceManager();
		refreshSelection();
		startRefreshTimer();
	}
	
	public void onReturn(View view) {
		openChannelSettings();
	}
	
	@Override
	protected void onStop() {
		super.onStop();		
		StreamConfig config = StreamConfig.getInstance();
		config.onReset();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		int action = event.getAction();
		// a touch outside the window closes this screen
		if (MotionEvent.ACTION_OUTSIDE == action) {
			openChannelSettings();
			ret = true;
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
}
