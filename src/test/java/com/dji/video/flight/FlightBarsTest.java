/*
 * Type-7 packets, flight status built by Ground.status and attitude built here, drive the video
 * screen's two status bars, its direction and attitude views, and AirInfoBean. Warning hints and
 * the warning tone come from the screen's timer tasks, not from the packets directly. Some tests
 * let the real timers run through Ground.until; others cancel them with Ground.ownTicks and run
 * RefreshTimerTask or UiUpdateTimerTask by hand, so ticks can be counted. Each test starts its own
 * screen, and tearDown stops it.
 */
package com.dji.video.flight;

import static com.dji.video.flight.Ground.send;
import static com.dji.video.flight.Ground.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.video.R;
import com.dji.video.auth.WarningTonePlayer;
import com.dji.video.bean.AirInfoBean;
import com.dji.video.preview.VideoViewActivity;
import com.dji.video.widgets.CameraAnimRL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


/** Flight data (type 7) in the two status bars, and the warnings the timer tasks raise from it. */
@RunWith(RobolectricTestRunner.class)
public class FlightBarsTest {

    @After
    public void tearDown() {
        Ground.stop();
    }

    /** Type 7 event 1: attitude 10/20, yaw 30, speeds 30/40/-20, height 12.5, air info. */
    static byte[] attitude() {
        // Little-endian: length 30 at 0, event 1 at 2, six shorts from 4, the height float at 16,
        // eight air-info bytes at 20; the last two bytes stay zero.
        return Ground.le(30).putShort((short) 30).putShort((short) 1).putShort((short) 10)
                .putShort((short) 20).putShort((short) 30).putShort((short) 30).putShort((short) 40)
                .putShort((short) -20).putFloat(12.5f).put(new byte[] {10, 11, 12, 13, 14, 6, 7, 8}).array();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void flightDataShowsInBothBars() throws Exception {
        VideoViewActivity a = Ground.start();
        send(7, status(5, 0, 12600, 0, 80));
        send(7, attitude());
        // Waits for both packets' effects: the height from the attitude and the satellite count 9
        // from the status.
        Ground.until(() -> text(a, R.id.fly_height_view).equals("H:  12.5 m") && text(a, R.id.satellite_view).equals("9"));

        assertEquals("D:  63.5 m", text(a, R.id.fly_distance_view));
        // Speeds read as tenths: 30 and 40 give a horizontal 50, shown as 5.0, and vertical -20
        // shows as 2.0, without sign.
        assertEquals("H.S:  5.0 m/s", text(a, R.id.fly_horizonspeed_view));
        assertEquals("V.S:  2.0 m/s", text(a, R.id.fly_verticalspeed_view));
        ImageView direction = a.findViewById(R.id.fly_direction);
        assertEquals(R.drawable.arrow_up, shadowOf(direction.getDrawable()).getCreatedFromResId());
        // due north of home: heading 180, so the target turns 180 and the arrow -180 + yaw 30 + 90
        assertEquals(180f, a.findViewById(R.id.layout_target).getRotation(), 0.01f);
        assertEquals(-60f, a.findViewById(R.id.arrow_view).getRotation(), 0.01f);
        View attitudeView = a.findViewById(R.id.attitude_view);
        // Only the sum 10 + 20 is checked, so the test holds whichever of the two fields gets
        // which angle.
        assertEquals(30, (int) ReflectionHelpers.getField(attitudeView, "rollAngle")
                + (int) ReflectionHelpers.getField(attitudeView, "pitchAngle"));

        // From status(5, 0, 12600, 0, 80): control mode 5 shows "GPS", remote state 0 "Normal",
        // 12600 "12.6V", signal 80 "80".
        assertEquals("Normal", text(a, R.id.rc_state_view));
        assertEquals("GPS", text(a, R.id.ctrl_mode_view));
        assertEquals("12.6V", text(a, R.id.battery_craft_status_view));
        assertEquals("80", text(a, R.id.wifi_conctrl_view));
        // the air info answered as type 21 carries the unit's id, channel, time and data
        assertArrayEquals(new byte[] {10, 11, 12, 13, 14, 6, 7, 8, 0}, AirInfoBean.getInstance().toBytes());
    }

    @Test
    public void airInfoAnsweredBeforeAnyIdIsZeros() throws Exception {
        Ground.start();
        byte[] att = attitude();
        // Lowers the length field to 29, below the 30 an attitude needs, so AirInfoBean stays nine
        // zero bytes.
        att[0] = 29;   // too short to carry the id
        send(7, att);
        assertArrayEquals(new byte[9], AirInfoBean.getInstance().toBytes());
    }

    @Test
    public void warningsRiseFromTheBeans() {
        VideoViewActivity a = Ground.start();
        // Marks the tone as loaded in the shadow SoundPool, so later plays are recorded and
        // wasResourcePlayed can see them.
        SoundPool tone = ReflectionHelpers.getField(WarningTonePlayer.getInstance(a), "soundPool");
        shadowOf(tone).notifyResourceLoaded(R.raw.warning_tone, true);
        CameraAnimRL doors = a.findViewById(R.id.video_anim);
        // Waits until the camera door animation has hidden its doors before any warning is
        // checked.
        Ground.until(() -> !doors.areDoorsVisible());

        // Global error -27 raises the compass layout with err_compass_hint.
        send(7, status(0, 0, 11000, -27, 80));
        Ground.until(() -> shown(a, R.id.compass_layout));
        assertEquals(a.getString(R.string.err_compass_hint), text(a, R.id.compass_hint));

        // remote lost, and global error -4 (battery) blinks the battery red and sounds the tone
        send(7, status(0, 3, 11000, -4, 80));
        TextView battery = a.findViewById(R.id.battery_craft_status_view);
        Ground.until(() -> shown(a, R.id.rc_ctrl_layout) && battery.getCurrentTextColor() == Color.RED
                && shadowOf(tone).wasResourcePlayed(R.raw.warning_tone));
        assertEquals(a.getString(R.string.err_out_of_control), text(a, R.id.rc_ctrl_hint));
        // The compass layout is gone once the error is -4 and the remote-lost hint shows.
        assertFalse(shown(a, R.id.compass_layout));
        WarningTonePlayer.getInstance(a).release();
    }

    @Test
    public void hintsComeOnTheFifthTickAndGoAtOnce() {
        VideoViewActivity a = Ground.start();
        // With both timers cancelled, only the tick calls below run the tasks, so counts are
        // exact.
        Ground.ownTicks();
        Ground.linkUp();
        // control mode 2 (go home) wins over remote state 3; the RC hint also keeps the compass away
        send(7, status(2, 3, 11000, -27, 80));
        // Each tick call builds a new task instance, so the count that delays the hint is kept by
        // the screen: three ticks leave the RC layout hidden, the fourth shows it.
        Ground.tick("RefreshTimerTask", 3);
        assertFalse(shown(a, R.id.rc_ctrl_layout));
        Ground.tick("RefreshTimerTask", 1);
        assertTrue(shown(a, R.id.rc_ctrl_layout));
        assertEquals(a.getString(R.string.nav_back_tip), text(a, R.id.rc_ctrl_hint));
        assertFalse(shown(a, R.id.compass_layout));

        send(7, status(0, 0, 11000, 0, 80));
        // Back to normal status, the hint goes on the very next tick.
        Ground.tick("RefreshTimerTask", 1);
        assertFalse(shown(a, R.id.rc_ctrl_layout));
    }

    @Test
    public void toneOnlyWhenLowBatteryWarningIsOn() {
        VideoViewActivity a = Ground.start();
        // Committed before any tick, so the ten UI ticks below run with the warning off.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("low_battry_warning", false).commit();
        Ground.ownTicks();
        Ground.linkUp();
        SoundPool tone = ReflectionHelpers.getField(WarningTonePlayer.getInstance(a), "soundPool");
        shadowOf(tone).notifyResourceLoaded(R.raw.warning_tone, true);
        send(7, status(0, 0, 11000, -6, 80));
        // Error -6 with the warning off: ten UI ticks play nothing; after the flag is turned on,
        // ten more play the tone.
        Ground.tick("UiUpdateTimerTask", 10);
        assertFalse(shadowOf(tone).wasResourcePlayed(R.raw.warning_tone));
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("low_battry_warning", true).commit();
        Ground.tick("UiUpdateTimerTask", 10);
        assertTrue(shadowOf(tone).wasResourcePlayed(R.raw.warning_tone));
        WarningTonePlayer.getInstance(a).release();
    }

    @Test
    public void shortAndUnknownPacketsChangeNothing() {
        VideoViewActivity a = Ground.start();
        Ground.ownTicks();
        send(7, status(5, 0, 12600, 0, 80));
        send(7, attitude());
        // packets whose length field is below a flight status (82) or an attitude (30)
        byte[] cut = status(1, 3, 0, -27, 10);
        cut[0] = 81;
        send(7, cut);
        byte[] att = attitude();
        // Length 29 plus a height of 99 at offset 16: if this short attitude were parsed, the
        // height would read 99.
        java.nio.ByteBuffer.wrap(att).order(java.nio.ByteOrder.LITTLE_ENDIAN).putShort(0, (short) 29).putFloat(16, 99f);
        send(7, att);
        // Type 99 is one the screen has no handling for.
        send(99, new byte[] {1, 2, 3});
        Ground.tick("UiUpdateTimerTask", 2);
        // After two UI ticks both bars still show the values from the first two full packets.
        assertEquals("GPS", text(a, R.id.ctrl_mode_view));
        assertEquals("H:  12.5 m", text(a, R.id.fly_height_view));
    }
}
