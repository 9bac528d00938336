/*
 * Shows three switches backed by the private "app_settings" preferences. The constructor builds
 * the view, wires the back and save buttons, and loads the stored values, each switch defaulting
 * to on. Save writes all three values and closes the dialog. Back closes it without writing, so
 * any changes are discarded.
 */
package com.dji.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Switch;

import com.dji.video.R;

public class AppSettingsDialog extends Dialog implements View.OnClickListener {

	Context context;

	Switch lockRotationSwitch;
	Switch backgroundRefreshSwitch;
	Switch autoLockSwitch;
	ImageButton backButton;
	ImageButton saveButton;

	public AppSettingsDialog(Context context, int theme) {
		super(context, theme);

		this.context = context;

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_settings);

		// The views exist only after setContentView, so these lookups must follow it.
		lockRotationSwitch = (Switch) findViewById(R.id.switch_lock_rotaion);
		backgroundRefreshSwitch = (Switch) findViewById(R.id.switch_background_refresh);
		autoLockSwitch = (Switch) findViewById(R.id.switch_auto_lock);

		// setting top bar
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		saveButton = (ImageButton) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		
		// Runs after the switches are found, since it sets their checked state.
		loadSettings();
	}

	private void saveSettings() {
		SharedPreferences prefs = context.getSharedPreferences(
				"app_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("pre_lock_rotation",
				lockRotationSwitch.isChecked());
		editor.putBoolean("pre_bg_refresh",
				backgroundRefreshSwitch.isChecked());

		editor.putBoolean("pre_auto_lock", autoLockSwitch.isChecked());

		// commit writes synchronously, so the values are stored before the dialog dismisses.
		editor.commit();
	}

	private void loadSettings() {
		SharedPreferences prefs = context.getSharedPreferences(
				"app_settings", Context.MODE_PRIVATE);

		lockRotationSwitch.setChecked(prefs.getBoolean(
				"pre_lock_rotation", true));

		backgroundRefreshSwitch.setChecked(prefs.getBoolean(
				"pre_bg_refresh",
				true));

		autoLockSwitch.setChecked(prefs.getBoolean("pre_auto_lock",
				true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.dismiss();
			break;
		case R.id.save:
			saveSettings();
			this.dismiss();
			break;
		default:
			break;
		}
	}

}
