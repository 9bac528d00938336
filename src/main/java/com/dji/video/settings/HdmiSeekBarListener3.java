/*
 * Records the seek bar position on each change and sends the value to sendOsdMargin with the
 * selector 6 once the touch is released.
 */
package com.dji.video.settings;

import android.widget.SeekBar;

class HdmiSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final HDMISettingActivity activity;
    int progress;

    HdmiSeekBarListener3(HDMISettingActivity activity) {
        this.activity = activity;
        this.progress = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code updates this value too, and it is sent at the next touch release.
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.activity.sendOsdMargin(6, this.progress);
    }
}
