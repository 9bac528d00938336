package com.dji.video.dialog;

public interface McsPickerListener {
	public void onSelected(int cmsIndex, int channelIndex, int spinnerId);
}
