/*
 * Receives the wheel indices chosen in McsPickerDialog; the dialog passes 1 as spinnerId.
 */
package com.dji.video.dialog;

public interface McsPickerListener {
	public void onSelected(int mcsIndex, int channelIndex, int spinnerId);
}
