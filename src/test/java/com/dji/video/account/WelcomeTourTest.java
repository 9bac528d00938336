/*
 * Robolectric tests walk the welcome tour: the cover screen starts the tip screen, whose
 * three-page pager is moved both by its next button and by synthetic swipes. assertPage checks,
 * after each move, the current page, the three page indicators and which buttons are shown. The
 * first test also checks that the file at GlobalState.configFile holds the same bytes as the
 * packaged config.xml asset. The second test stores the logged-in preference first, so the last
 * page keeps its next button and that button finishes the tour into LightbrigeActivity.
 */
package com.dji.video.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.dji.video.GlobalState;
import com.dji.video.LightbrigeActivity;
import com.dji.video.R;
import com.dji.video.welcome.WelcomCoverActivity;
import com.dji.video.welcome.WelcomeTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTourTest {

    /** Drags the pager by most of its width: to the next page (toRight false) or back. */
    private static void swipe(ViewPager pager, boolean toRight) {
        // One down time for the whole gesture; each event's time steps 10 ms after it, so the drag
        // lasts 90 ms.
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        for (int i = 0; i <= 9; i++) {
            // Forward (toRight false) runs x from 0.95w at i = 0 down to 0.05w at i = 9, a
            // right-to-left drag that pages forward; back runs 0.05w up to 0.95w.
            float x = toRight ? w * (0.05f + i * 0.1f) : w * (0.95f - i * 0.1f);
            // The first event is DOWN, the last is UP, and the eight between are MOVEs, which the
            // pager needs to see as a drag.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
        }
        // One second of main-looper time lets the pager's settle scroll end before getCurrentItem
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertPage(WelcomeTipActivity tour, int page, boolean accountButtons) {
        assertEquals(page, ((ViewPager) tour.findViewById(R.id.viewPager)).getCurrentItem());
        // The current page's indicator is disabled and the other two enabled, e.g. page 1 expects
        // {true, false, true}.
        assertArrayEquals(new boolean[] {page != 0, page != 1, page != 2}, new boolean[] {
                tour.findViewById(R.id.iv_1).isEnabled(), tour.findViewById(R.id.iv_2).isEnabled(),
                tour.findViewById(R.id.iv_3).isEnabled()});
        // Register and login show together only when accountButtons is set; the next button is
        // shown exactly when they are not.
        int shown = accountButtons ? View.VISIBLE : View.INVISIBLE;
        assertEquals(shown, tour.findViewById(R.id.WelcomeRegister).getVisibility());
        assertEquals(shown, tour.findViewById(R.id.WelcomeLogin).getVisibility());
        assertEquals(accountButtons ? View.INVISIBLE : View.VISIBLE, tour.findViewById(R.id.WelcomeNextTip).getVisibility());
    }

    @Test
    public void afterTheCoverThreePagesByNextAndSwipeThenRegisterAndLogin() throws Exception {
        WelcomCoverActivity cover = Robolectric.buildActivity(WelcomCoverActivity.class).setup().get();
        // Runs what the cover posted within one second, after which its next started intent is the
        // one the tour is built from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WelcomeTipActivity tour = Robolectric.buildActivity(WelcomeTipActivity.class,
                shadowOf(cover).getNextStartedActivity()).setup().get();
        ViewPager pager = tour.findViewById(R.id.viewPager);
        assertPage(tour, 0, false);
        // Forward swipe from page 0 to 1, then the next button to the last page, back by swipe to
        // 1 and forward again to 2.
        swipe(pager, false);
        assertPage(tour, 1, false);
        tour.findViewById(R.id.WelcomeNextTip).performClick();
        assertPage(tour, 2, true);
        swipe(pager, true);
        assertPage(tour, 1, false);
        swipe(pager, false);
        assertPage(tour, 2, true);

        try (InputStream asset = tour.getAssets().open("config.xml")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(Paths.get(GlobalState.configFile)));
        }
    }

    @Test
    public void loggedInLastPageGoesToTheLinkScreen() {
        // commit writes at once, before the tour is built below, so the tour sees the flag when it
        // sets up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("PhantomLogined", true).commit();
        WelcomeTipActivity tour = Robolectric.buildActivity(WelcomeTipActivity.class).setup().get();
        View next = tour.findViewById(R.id.WelcomeNextTip);
        next.performClick();
        swipe((ViewPager) tour.findViewById(R.id.viewPager), false);
        // Logged in, the last page keeps the next button and hides login, unlike the account
        // buttons in the first test.
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.WelcomeLogin).getVisibility());
        // This second next click, now on the last page, finishes the tour and starts the link
        // screen.
        next.performClick();
        assertTrue(tour.isFinishing());
        assertEquals(LightbrigeActivity.class.getName(),
                shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
    }
}
