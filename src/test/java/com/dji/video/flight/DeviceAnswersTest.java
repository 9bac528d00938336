package com.dji.video.flight;

import static com.dji.video.flight.Ground.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dji.video.CamController;
import com.dji.video.CtrlInfoSender;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.bean.ControlValueBean;
import com.dji.video.bean.FreqPropBean;
import com.dji.video.bean.StreamConfig;
import com.dji.video.preview.VideoViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

/** Versions, spectrum and the answers to settings, as the unit sends them to the video screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAnswersTest {

    /**
     * Ground.stop releases and destroys the screen and clears Ground.screen, so each test's
     * Ground.start builds a new one; with no screen it returns at once.
     */
    @After
    public void tearDown() {
        Ground.stop();
    }

    @Test
    public void versionsGoToStateAndPreferences() {
        VideoViewActivity a = Ground.start();
        // types and keys pair by index: 8 ground, 25 1765, 26 fpga, 27 68013, 29 f330.
        int[] types = {8, 25, 26, 27, 29};
        String[] keys = {"ground_version", "1765_version", "fpga_version", "68013_version", "f330_version"};
        for (int i = 0; i < 5; i++)
            send(types[i], new byte[] {0, (byte) i, 3, 2, 1}); // "1.2.3.i", printed last byte first
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        for (int i = 0; i < 5; i++)
            assertEquals("1.2.3." + i, prefs.getString(keys[i], null));
        assertEquals("1.2.3.0", GlobalState.groundVersion);
        assertEquals("1.2.3.1", GlobalState.version1765);
        assertEquals("1.2.3.2", GlobalState.fpgaVersion);
        assertEquals("1.2.3.3", GlobalState.version68013);
        assertEquals("1.2.3.4", GlobalState.f330Version);
    }

    @Test
    public void malformedVersionIsStoredAsNotAvailable() {
        VideoViewActivity a = Ground.start();
        send(8, new byte[] {1, 26, 0, 3, 1});   // no leading zero
        send(26, new byte[] {0, 26, 0, 3});     // short
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Both malformed forms give "N/A", in preferences as well as in GlobalState.
        assertEquals("N/A", prefs.getString("ground_version", null));
        assertEquals("N/A", GlobalState.fpgaVersion);
    }

    /**
     * Ten 5-byte samples, a code byte then a little-endian float, for bins 11 to 20; bin 11's
     * frequency is 2285 + 110 + 1 = 2396 MHz, 1 MHz above the bin's lower edge.
     */
    static byte[] spectrum(int code) {
        ByteBuffer b = Ground.le(55);
        for (int bin = 11; bin <= 20; bin++)
            b.put((byte) code).putFloat(2285 + 10 * bin + 1);   // default range: 2285 MHz, 10 MHz bins
        return b.put(new byte[] {(byte) 150, 0, 0}).array();   // a cut-off sample is ignored
    }

    /**
     * Two 20 ms taps 100 ms apart at the same point (5, 200); idle(0) then runs what the taps
     * posted.
     */
    static void doubleTap(Activity a) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[] {t, t + 100}) {
            a.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 200, 0));
            a.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 5, 200, 0));
        }
        Ground.idle(0);
    }

    static float rssi(View chart, int bin) {
        return ((float[]) ReflectionHelpers.getField(chart, "rssiValues"))[bin];
    }

    @Test
    public void spectrumChartShowsOnDoubleTapAndHidesOnTheNext() {
        VideoViewActivity a = Ground.start();
        // Type 20 carries three floats; of 5865 and 5725, the assertion shows 5725 becomes the
        // minimum frequency.
        send(20, Ground.le(12).putFloat(5865).putFloat(5725).putFloat(20).array());
        assertEquals(5725f, FreqPropBean.getInstance().getMinFreq(), 0f);
        send(18, spectrum(160));   // code 160 is -76 dBm
        View chart = a.findViewById(R.id.frequencyView);
        // The first double tap opens the chart, which already holds the bin values from the packet
        // sent before it.
        doubleTap(a);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(-76f, rssi(chart, 11), 0f);
        assertEquals(-76f, rssi(chart, 20), 0f);
        assertTrue((boolean) ReflectionHelpers.getField(chart, "hasData"));

        send(18, spectrum(196));   // -96 dBm: the refresh task redraws the open chart
        // Ground.until keeps real time passing with the link reported up, until the refresh has
        // copied the new code into bin 15.
        Ground.until(() -> rssi(chart, 15) == -96f);
        assertEquals(-96f, ((float[]) ReflectionHelpers.getField(chart, "snrValues"))[15], 0f);
        doubleTap(a);
        assertEquals(View.INVISIBLE, chart.getVisibility());
    }

    @Test
    public void settingsAnswersShowResultAndUpdateConfig() {
        VideoViewActivity a = Ground.start();
        // master/slave setting: key 4 = 2 (type 23), answered by [0, seq] and a type-24 report
        CtrlInfoSender.getInstance().sendCommand(new int[] {4}, new int[] {2}, 23);
        Ground.until(() -> ShadowToast.showedToast(a.getString(R.string.toast_slave_mode_hint)));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.hint_settings_succ)));
        assertTrue(StreamConfig.getInstance().isSlaveMode());

        // units (type 31, key 9 = 0, imperial) come back as a type-32 report; the bar follows
        CamController.setUnit_sync(0, 2000);
        Ground.until(() -> ((TextView) a.findViewById(R.id.fly_height_view)).getText().toString().endsWith(" ft"));
        assertEquals(0, StreamConfig.getInstance().quality);

        send(30, new byte[] {0, (byte) 200, 100});   // antenna: channel 6, channel 5
        // Each byte is taken unsigned and negated: 200 becomes -200 (not -56), and 100 becomes
        // -100.
        assertEquals(-200, ControlValueBean.getInstance().getValue6());
        assertEquals(-100, ControlValueBean.getInstance().getValue5());

        // Puts master/slave back to 1 and units back to 1; StreamConfig is reached through
        // getInstance, so its slave flag is waited on until it clears.
        CtrlInfoSender.getInstance().sendCommand(new int[] {4}, new int[] {1}, 23);
        CamController.setUnit_sync(1, 2000);
        Ground.until(() -> !StreamConfig.getInstance().isSlaveMode());
    }

    @Test
    public void failedSetIsToldAndSequence127IsSilent() {
        VideoViewActivity a = Ground.start();
        // Clears the toasts earlier work recorded, so the count below only sees this test's
        // answers.
        ShadowToast.reset();
        // A success answer with sequence 127 shows no toast at all; a first byte of 1 (sequence 5)
        // shows the failure hint.
        send(23, new byte[] {0, 127});
        assertEquals(0, ShadowToast.shownToastCount());
        send(23, new byte[] {1, 5});
        assertEquals(a.getString(R.string.hint_settings_failed), ShadowToast.getTextOfLatestToast());
    }
}
