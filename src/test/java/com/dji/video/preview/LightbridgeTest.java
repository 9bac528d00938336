/*
 * Tests the start decision of LightbrigeActivity. The start helper sets the sticky battery
 * broadcast and the ADB setting, then builds and resumes the activity. Each test then reads the
 * latest alert dialog, toast and next started intent.
 */
package com.dji.video.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dji.video.LightbrigeActivity;
import com.dji.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The entry screen: ADB off asks for the developer settings, ADB on opens the video screen. */
@RunWith(RobolectricTestRunner.class)
public class LightbridgeTest {

    /**
     * Each new sticky broadcast replaces the previous one, and both values must be in place before
     * setup because the activity reads them while starting.
     */
    private static LightbrigeActivity start(int adb, int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", plugged));
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ADB_ENABLED, adb);
        return Robolectric.buildActivity(LightbrigeActivity.class).setup().get();
    }

    /**
     * Idling after the click runs what the button handler posted, such as the dismissal and any
     * activity start, before the test asserts.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adbOffAsksForTheDeveloperSettings() {
        LightbrigeActivity a = start(0, 2);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.dlg_adb_disabled_title), shadowOf(d).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        // The positive button opens the developer settings by action and leaves the entry screen
        // alive, so it can recheck ADB when the user returns.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(a.isFinishing());

        // A fresh activity gets its own dialog; the negative button finishes it without starting
        // anything.
        a = start(0, 2);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void adbOnToastsTheUsbStateAndOpensTheVideoScreen() {
        // With ADB on and plug state 2, the screen toasts the plugged text, starts
        // VideoViewActivity and finishes itself.
        LightbrigeActivity a = start(1, 2);
        assertEquals(a.getString(R.string.str_usd_plugged), ShadowToast.getTextOfLatestToast());
        assertEquals(VideoViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Plug state 0 gives the unplugged toast; a's getString still resolves the same app
        // resources.
        start(1, 0);
        assertEquals(a.getString(R.string.str_usd_unplugged), ShadowToast.getTextOfLatestToast());
    }
}
