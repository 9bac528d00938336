/*
 * Checks under Robolectric which screen the welcome cover opens, and when. coverOpens builds the
 * cover and advances the main looper 900 ms, confirming that nothing has started yet. It then
 * advances 200 ms more and returns the started intent, so the switch must fall between 900 and
 * 1100 ms. Without the PhantomLogined preference the tour opens; with it set true the link screen
 * opens.
 */
package com.dji.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dji.video.welcome.WelcomCoverActivity;
import com.dji.video.welcome.WelcomeTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeCoverTest {

    private Intent coverOpens() {
        WelcomCoverActivity cover = Robolectric.buildActivity(WelcomCoverActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(cover).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(cover).getNextStartedActivity();
    }

    @Test
    public void nobodyLoggedInOpensTheTourAfterOneSecond() {
        assertEquals(WelcomeTipActivity.class.getName(), coverOpens().getComponent().getClassName());
    }

    @Test
    public void loggedInOpensTheLinkScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("PhantomLogined", true).commit();
        assertEquals(LightbrigeActivity.class.getName(), coverOpens().getComponent().getClassName());
    }
}
