/*
 * Signal screen that shows an AntennaView and runs AntennaTimerTask every 500 ms while it is in
 * the foreground. The timer starts in onResume and is cancelled and cleared in both onPause and
 * onStop, so each resume builds a new one. Back, onReturn and touches outside the window all open
 * SettingsActivity and finish this screen. It repeats BaseSettingsActivity's window setup instead
 * of extending it.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dji.video.R;
import com.dji.video.widgets.AntennaView;

import java.util.Timer;

public class AntennaActivity extends PreferenceActivity {
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Static and shared by all instances; reassigned on each resume.
	 */
	private static PreferenceManager preferenceManager;
	
	AntennaView antennaView;
	public Context context;
	Timer refreshTimer = null;
					
	private void returnToSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);		
		finish();
	}
	
	/**
	 * The null check stops a second timer from being scheduled; the first run is immediate.
	 */
	private void startRefreshTimer() {
		if (this.refreshTimer == null) {
			this.refreshTimer = new Timer();		        
			AntennaTimerTask updateTask = new AntennaTimerTask(this);  
	        refreshTimer.schedule(updateTask,0, 500); 			
		}
	}	
		
	@Override
	public void onBackPressed() {
		returnToSettings();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// let touches outside the window reach onTouchEvent
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setContentView(R.layout.layout_signal_diagnostic);
		
		antennaView = (AntennaView) findViewById(R.id.antenna_view);		
		context = getApplicationContext();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();		
		// Clearing the field here lets the next resume create a fresh timer, since a cancelled
		// java.util.Timer cannot take new tasks.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}	
	
	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		preferenceManager = getPreferenceManager();
		startRefreshTimer();
	}
	
	public void onReturn(View view) {
		returnToSettings();
	}
	
	@Override
	protected void onStop() {
		super.onStop();		
		// Repeats the onPause cleanup; after a pause the field is already null, so nothing happens
		// here.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		 
		boolean ret = false;
		int action = event.getAction();
		// a touch outside the window closes this screen
		if (MotionEvent.ACTION_OUTSIDE == action) {
			returnToSettings();
			ret = true;
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
}
