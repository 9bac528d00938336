/*
 * Handles the cover's delayed message code 0. If the cover's login flag is false it opens
 * WelcomeTipActivity, otherwise LightbrigeActivity, with a slide-in transition, and then it
 * finishes the cover.
 */
package com.dji.video.welcome;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dji.video.LightbrigeActivity;
import com.dji.video.R;

class WelcomeCoverHandler extends Handler
{
    final WelcomCoverActivity activity;

    WelcomeCoverHandler(WelcomCoverActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg)
    {
        if (msg.what == 0)
        {
            Intent intent = new Intent();
            if (!activity.mPrefLogined)
            {
                intent.setClass(activity, WelcomeTipActivity.class);
            }
            else
            {
                intent.setClass(activity, LightbrigeActivity.class);
            }

            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // Finishing takes the cover off the back stack, so pressing Back on the next screen
            // does not return here.
            activity.finish();
        }
    }

}
