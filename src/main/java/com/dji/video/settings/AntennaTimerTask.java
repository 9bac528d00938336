package com.dji.video.settings;

import java.util.TimerTask;

import com.dji.video.CtrlInfoSender;

/**
 * Timer task that resends the antenna request each time it fires, on the timer thread.
 */
class AntennaTimerTask extends TimerTask {
    final AntennaActivity activity;

    AntennaTimerTask(AntennaActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        CtrlInfoSender.getInstance().requestAntenna();
    }
}
