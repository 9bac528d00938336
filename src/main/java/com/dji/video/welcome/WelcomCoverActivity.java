/*
 * Shows a cover screen for one second, then WelcomeCoverHandler opens the tip tour or the main
 * screen, based on the "PhantomLogined" preference read in onCreate.
 */
package com.dji.video.welcome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dji.video.R;

public class WelcomCoverActivity extends Activity
{

    private SharedPreferences preferences = null;
    private Handler handler = new WelcomeCoverHandler(this);
    boolean mPrefLogined; // default false

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcom_cover);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPrefLogined = preferences.getBoolean("PhantomLogined", false);

        // Message code 0 is the only one the handler acts on, and 1000 ms is how long the cover
        // stays up.
        handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
    }

    @Override
    protected void onDestroy()
    {
        // Drops the pending message, so a cover closed early does not start the next screen.
        handler.removeMessages(0);
        super.onDestroy();
    }

}
