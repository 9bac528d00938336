/*
 * Base settings screen that lets touches outside its window reach onTouchEvent, and goes to
 * SettingsActivity on back, onReturn or such an outside touch, finishing itself each time. Because
 * returnToSettings is private, a subclass that overrides onBackPressed or onReturn replaces this
 * routing completely.
 */
package com.dji.video.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class BaseSettingsActivity extends PreferenceActivity {
	
	/**
	 * Always starts a new SettingsActivity before finishing rather than relying on what lies
	 * beneath in the back stack.
	 */
	private void returnToSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);		
		finish();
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
	}
	
	public void onReturn(View view) {
		returnToSettings();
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
