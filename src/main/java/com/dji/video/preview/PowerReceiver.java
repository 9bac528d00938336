package com.dji.video.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the USB power line to the ground unit: unplugged resets the views to the connecting
 * state, plugged in again restarts the decoder.
 */
class PowerReceiver extends BroadcastReceiver {
    final VideoViewActivity activity;

    PowerReceiver(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Any other action does nothing. Calling equals on the constant also tolerates a null
        // action.
        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            this.activity.resetViews();
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            this.activity.restartDecoder();
        }
    }
}
