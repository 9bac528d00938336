/*
 * Lets the user pick an MCS index from 0 to 7 and a channel from 0 to 31 on two cyclic wheels. The
 * last choice is restored from the private "mcs_channel_settings" preferences. Confirm stores both
 * indices, reports them to the McsPickerListener and closes the dialog; cancel or any other click
 * only closes it.
 */
package com.dji.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.dji.video.R;
import com.dji.video.adapter.IndexedArray;
import com.dji.video.widgets.WheelView;

public class McsPickerDialog extends Dialog implements View.OnClickListener {
	Context context;
	WheelView mscWheel;
	WheelView channelWheel;
	Button confirmButton;
	Button cancelButton;

	int mscIndex;
	int channelIndex;

	/**
	 * Each item's text equals its index, so a wheel position is also the number shown.
	 */
	public String[] mscItems = { "0", "1", "2", "3", "4", "5", "6", "7" };
	public String[] channelItems = { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
			"30", "31" };

	McsPickerListener listener;

	public McsPickerDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

		setContentView(R.layout.dialog_msc_picker);
		setTitle(R.string.mcs_settings);

		mscWheel = (WheelView) findViewById(R.id.msc_picker);
		mscWheel.setVisibleItems(5);
		mscWheel.setCyclic(true);
		IndexedArray mscAdapter = new IndexedArray(mscItems);
		mscWheel.setAdapter(mscAdapter);

		channelWheel = (WheelView) findViewById(R.id.channel_picker);
		channelWheel.setVisibleItems(5);
		channelWheel.setCyclic(true);
		IndexedArray channelAdapter = new IndexedArray(channelItems);
		channelWheel.setAdapter(channelAdapter);

		// Must follow setAdapter on both wheels, since it positions them by index.
		restoreSettings();

		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
	}

	private void restoreSettings() {
		SharedPreferences prefs = context.getSharedPreferences(
				"mcs_channel_settings", Context.MODE_PRIVATE);
		// Both values default to 0 when nothing has been saved.
		mscIndex = prefs.getInt("mcs", 0);
		channelIndex = prefs.getInt("channel", 0);

		mscWheel.setCurrentItem(mscIndex);
		channelWheel.setCurrentItem(channelIndex);
	}

	private void saveSettings(int mcsIndex, int channelIndex) {
		SharedPreferences prefs = context.getSharedPreferences(
				"mcs_channel_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("mcs", mcsIndex);
		editor.putInt("channel", channelIndex);
		editor.commit();
	}

	public void setListener(McsPickerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			int mcsIndex = mscWheel.getCurrentItem();
			int channelIndex = channelWheel.getCurrentItem();
			saveSettings(mcsIndex, channelIndex);
			// listener is called without a null check, so setListener must be called before the
			// user can confirm. With no break, this case continues into the cancel case, which
			// dismisses the dialog.
			listener.onSelected(mcsIndex, channelIndex, 1);
		case R.id.cancel:
			this.dismiss();
			break;
		default:
			this.dismiss();
		}
	}
}
