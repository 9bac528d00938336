/*
 * Tests the sub-screens that change the unit's own settings: master/slave, video source, HDMI
 * output, measurement units and standby timeout. Each test taps a row with click(), then waits. It
 * uses answered() for the unit's reply and until() where a row is disabled while its send is in
 * flight. It then checks what the unit reported, through StreamConfig or SettingsStore, next to
 * the check marks and summaries. unit() sets a value as if it came from elsewhere, to set up a
 * case or undo it afterwards.
 */
package com.dji.video.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dji.video.R;
import com.dji.video.bean.StreamConfig;
import com.dji.video.preview.VideoDecoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class UnitSettingsTest extends StandInScreens {

    /**
     * The work mode follows type 23 key 4 as the unit reports it: 1 is master and 2 is slave.
     */
    static int workMode() {
        return StreamConfig.getInstance().getWorkMode();
    }

    @Test
    public void masterIsSentOnceInTwoSecondsAndSlaveNeedsTheTwelveCharacterId()
            throws InterruptedException {
        MasterSlaveSettings screen = open("advanced_master_slave", MasterSlaveSettings.class);
        // The unit is put in slave mode first, so the master tap shows up as a change from 2 to 1.
        unit(23, 4, 2);
        click(screen, "master_mode");
        answered();
        assertEquals(1, workMode());
        assertTrue(checked(screen, "master_mode"));
        // The unit is switched to slave again, and master is tapped within the guard window.
        // Nothing reaches the unit this time, so the mode stays 2.
        unit(23, 4, 2);
        click(screen, "master_mode");
        answered();
        assertEquals(2, workMode());
        Thread.sleep(2100); // the guard reads the wall clock
        // After 2.1 s the same tap is taken, and the mode goes back to 1.
        click(screen, "master_mode");
        answered();
        assertEquals(1, workMode());

        click(screen, "slave_mode");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText id = dialog.findViewById(R.id.et_hostid_input);
        // Eleven characters fail the check, so the error is shown and the work mode stays at 1.
        id.setText("0123456789A");
        dialog.findViewById(R.id.btn_slave_send).performClick();
        assertEquals("Enter the 12-character master ID", id.getError().toString());
        assertEquals(1, workMode());
        // With twelve characters the dialog sends the slave mode, and then closes once the unit
        // reports 2.
        id.setText("0123456789AB");
        dialog.findViewById(R.id.btn_slave_send).performClick();
        answered();
        assertEquals(2, workMode());
        assertTrue(checked(screen, "slave_mode"));
        assertFalse(dialog.isShowing());
        // Puts the unit back into master mode.
        unit(23, 4, 1);
    }

    @Test
    public void masterSlaveBroughtBackStillFollowsTheUnitsStatus() {
        ActivityController<MasterSlaveSettings> screen = Robolectric.buildActivity(MasterSlaveSettings.class).setup();
        // Replies to anything sent so far are collected before the screen goes through its
        // pause-to-resume round trip.
        answered();
        screen.pause().stop().restart().start().resume();
        // Same status buffer as in ModeScreensTest, with byte 17 set to 0x12. Here the summary is
        // read from the master_mode row.
        byte[] status = new byte[23];
        status[17] = 0x12;
        ((VideoDecoder) ReflectionHelpers.getField(video.get(), "videoDecoder")).onNonVideoDataRecv(status, 23, 16, true);
        assertEquals("12 00 00 00 00 00", pref(screen.get(), "master_mode").getSummary().toString());
    }

    @Test
    public void videoSourceSendsTheSourceAndTheDualEntryTogglesRotation() {
        VideoSourceSettingActivity screen = open("advanced_video_source", VideoSourceSettingActivity.class);
        // Video source numbers: HDMI is 1 and gimbal is 0. The two rows behave as a radio pair.
        click(screen, "hdmi_video_source");
        answered();
        assertEquals(1, StreamConfig.getInstance().getVideoSource());
        assertTrue(checked(screen, "hdmi_video_source"));
        assertFalse(checked(screen, "gimbal_video_source"));
        click(screen, "gimbal_video_source");
        answered();
        assertEquals(0, StreamConfig.getInstance().getVideoSource());
        assertTrue(checked(screen, "gimbal_video_source"));

        // video_source_num switches between one and two sources. Two sources show up as
        // StreamConfig.isRotated() being true.
        click(screen, "video_source_num");
        answered();
        assertTrue(StreamConfig.getInstance().isRotated());
        assertEquals("Two sources", pref(screen, "video_source_num").getSummary().toString());
        unit(23, 4, 2);
        // In slave mode the toggle is refused with a toast, and the rotated flag keeps its value.
        click(screen, "video_source_num");
        assertEquals("Not available in slave mode", ShadowToast.getTextOfLatestToast());
        assertTrue(StreamConfig.getInstance().isRotated());
        unit(23, 4, 1);
        click(screen, "video_source_num");
        answered();
        assertFalse(StreamConfig.getInstance().isRotated());
        assertEquals("One source", pref(screen, "video_source_num").getSummary().toString());
    }

    @Test
    public void hdmiOsdSyncDisplayAndFrameRates() {
        HDMISettingActivity hdmi = open("advanced_hdmi_setting", HDMISettingActivity.class);
        // The OSD row starts from whatever state the screen shows, and the test expects the
        // opposite state after the tap.
        boolean osd = checked(hdmi, "disp_osd");
        click(hdmi, "disp_osd");
        // The row is disabled right after the tap and enabled again later. until() polls up to 500
        // times at 10 ms intervals before answered() collects the report.
        assertFalse(pref(hdmi, "disp_osd").isEnabled());
        until(() -> pref(hdmi, "disp_osd").isEnabled());
        answered();
        assertEquals(!osd, checked(hdmi, "disp_osd"));
        assertEquals(!osd, StreamConfig.getInstance().isActive());

        click(hdmi, "sync_dis");
        assertFalse(pref(hdmi, "sync_dis").isEnabled());
        until(() -> pref(hdmi, "sync_dis").isEnabled());
        answered();
        assertTrue(checked(hdmi, "sync_dis"));
        // Turning on sync display comes back as mcsIndex 1.
        assertEquals(1, StreamConfig.getInstance().mcsIndex);

        click(hdmi, "720_hz");
        // The 720 row starts FrameRateSettingActivity. next() checks the intent and builds that
        // screen from it.
        FrameRateSettingActivity rate = next(hdmi, FrameRateSettingActivity.class);
        click(rate, "50hz");
        // While the 50 Hz choice is being sent, the other rate row is disabled.
        assertFalse(pref(rate, "60hz").isEnabled());
        until(() -> pref(rate, "60hz").isEnabled());
        answered();
        assertTrue(checked(rate, "50hz"));
        back(rate);
        // The back button starts a new HDMI screen, and its 720 summary now reads 50HZ.
        HDMISettingActivity again = next(rate, HDMISettingActivity.class);
        assertEquals("50HZ", pref(again, "720_hz").getSummary().toString());
        click(again, "1080_hz");
        FrameRateSettingActivity rate1080 = next(again, FrameRateSettingActivity.class);
        click(rate1080, "60hz");
        // For the 1080 screen the test waits on the check mark rather than on the enabled state.
        // It then reads channelId 0 and streamType 1.
        until(() -> checked(rate1080, "60hz"));
        answered();
        assertEquals(0, StreamConfig.getInstance().channelId);
        assertEquals(1, StreamConfig.getInstance().streamType);
    }

    @Test
    public void hdmiMarginBarsAndButtons() {
        HDMISettingActivity hdmi = open("advanced_hdmi_setting", HDMISettingActivity.class);
        click(hdmi, "osd_margin");
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] bars = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4};
        for (int i = 0; i < 4; i++) {
            SeekBar bar = dialog.findViewById(bars[i]);
            // Calling setProgress alone does not reach onStopTrackingTouch, so the listener is
            // called directly. Bars 1 to 4 set to 10 to 13 come back as width, height, frameRate
            // and bitDepth, in that order.
            bar.setProgress(10 + i);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        }
        answered();
        StreamConfig config = StreamConfig.getInstance();
        assertEquals("10 11 12 13", config.width + " " + config.height + " " + config.frameRate + " " + config.bitDepth);

        SeekBar first = dialog.findViewById(R.id.seekBar1);
        // The buttons step the first bar by one: 10 becomes 11 and then 12, and minus brings it to
        // 11. The unit then reports width 11.
        dialog.findViewById(R.id.button_plus).performClick();
        dialog.findViewById(R.id.button_plus).performClick();
        assertEquals(12, first.getProgress());
        dialog.findViewById(R.id.button_minus).performClick();
        assertEquals(11, first.getProgress());
        answered();
        assertEquals(first.getProgress(), StreamConfig.getInstance().width);
    }

    @Test
    public void unitsAreSentAndTheFlightDataFollows() {
        GeneralParameterSettingsActivity screen = open("set_parameter_unit", GeneralParameterSettingsActivity.class);
        // Imperial is stored as unit 0 and metric as 1. While the imperial choice is being sent,
        // the metric row is disabled.
        click(screen, "parameter_imperial");
        assertFalse(pref(screen, "parameter_metric").isEnabled());
        until(() -> pref(screen, "parameter_metric").isEnabled());
        answered();
        assertTrue(checked(screen, "parameter_imperial"));
        assertFalse(checked(screen, "parameter_metric"));
        assertEquals(0, SettingsStore.getUnit());
        click(screen, "parameter_metric");
        until(() -> checked(screen, "parameter_metric"));
        answered();
        assertEquals(1, SettingsStore.getUnit());
    }

    @Test
    public void standbyTimeoutIsSentAndShown() {
        WarningSettingsActivity screen = open("warning_settings", WarningSettingsActivity.class);
        click(screen, "standby_timeout");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 3 reports a signal level of 5 and shows "5 minutes".
        dialog.getListView().performItemClick(null, 3, 3);
        answered();
        assertEquals(5, StreamConfig.getInstance().getSignalLevel());
        assertEquals("5 minutes", pref(screen, "standby_timeout").getSummary().toString());
        // List item 5 reports a receive state of 0 and shows "Never".
        click(screen, "standby_timeout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        answered();
        assertEquals(0, StreamConfig.getInstance().getReceiveState());
        assertEquals("Never", pref(screen, "standby_timeout").getSummary().toString());
    }
}
