/*
 * Exercises the advanced-mode screens against the video screen that the StandInScreens base keeps
 * running. Each test either opens a screen through the settings list with open() or builds it
 * directly with Robolectric, then taps rows with click(). A successful choice shows exactly one
 * "Setting sent" toast, stores a mode number in the default SharedPreferences and moves the check
 * mark radio-style. The tests also check a time-based repeat guard on the ROM entry, the status
 * summary after a lifecycle round trip, and the master-ID dialog behind the BS entry.
 */
package com.dji.video.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dji.video.R;
import com.dji.video.preview.VideoDecoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ModeScreensTest extends StandInScreens {

    /**
     * The screens write their choices here, under keys such as advanced_mode_store and rate, so
     * the assertions read from the same store.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** One choice: the channel goes out, the result is toasted and the mode stored. */
    static void choose(PreferenceActivity screen, String key, String store, int mode) {
        // The count is taken before the tap so that only a toast caused by this tap can pass. An
        // older "Setting sent" toast cannot satisfy the check.
        int toasts = ShadowToast.shownToastCount();
        click(screen, key);
        assertEquals(key, toasts + 1, ShadowToast.shownToastCount());
        assertEquals(key, "Setting sent", ShadowToast.getTextOfLatestToast());
        // The default of -1 makes a missing value fail instead of matching a real mode number. The
        // key is passed as the message so that a failure names the row that was tapped.
        assertEquals(key, mode, prefs().getInt(store, -1));
    }

    @Test
    public void modeScreenChoicesAndTheRomRepeatGuard() throws InterruptedException {
        ModeSettingsActivity modes = open("advanced_mode", ModeSettingsActivity.class);
        // Mode numbers stored by this screen: mode_atuo 1, mode_vt 2, mode_rom 3. The key spelling
        // is kept exactly as the screen defines it.
        choose(modes, "mode_atuo", "advanced_mode_store", 1);
        assertTrue(checked(modes, "mode_atuo"));
        choose(modes, "mode_vt", "advanced_mode_store", 2);
        assertTrue(checked(modes, "mode_vt"));
        assertFalse(checked(modes, "mode_atuo"));
        choose(modes, "mode_rom", "advanced_mode_store", 3);
        // Tapping mode_rom again right after it was chosen adds no toast, so the repeat is ignored
        // rather than sent.
        int toasts = ShadowToast.shownToastCount();
        click(modes, "mode_rom");
        assertEquals(toasts, ShadowToast.shownToastCount());
        Thread.sleep(2100); // the guard reads the wall clock
        // About 2.1 s after the first choice, the same tap goes through again and stores 3.
        choose(modes, "mode_rom", "advanced_mode_store", 3);
    }

    @Test
    public void modeScreenBroughtBackStillFollowsTheUnitsStatus() {
        // The screen is built without the settings list and then cycled through pause, stop,
        // restart, start and resume. The status check below therefore runs on a screen that has
        // come back to the front.
        ActivityController<ModeSettingsActivity> screen = Robolectric.buildActivity(ModeSettingsActivity.class).setup();
        screen.pause().stop().restart().start().resume();
        // The 23-byte status has only byte 17 set, to 0x12. It is handed to the video screen's
        // decoder through reflection, so the expected summary starts with 12 followed by five zero
        // pairs.
        byte[] status = new byte[23];
        status[17] = 0x12;
        ((VideoDecoder) ReflectionHelpers.getField(video.get(), "videoDecoder")).onNonVideoDataRecv(status, 23, 16, true);
        assertEquals("12 00 00 00 00 00", pref(screen.get(), "mode_rom").getSummary().toString());
    }

    @Test
    public void bsAsksForTheSlaveId() {
        ModeSettingsActivity modes = open("advanced_mode", ModeSettingsActivity.class);
        // BS does not send straight away; it opens a dialog that asks for the master ID.
        click(modes, "mode_bs");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText id = dialog.findViewById(R.id.et_hostid_input);
        // Six characters are rejected with an error on the field, and the dialog stays open.
        id.setText("ABCDEF");
        dialog.findViewById(R.id.btn_slave_send).performClick();
        assertEquals("Enter the 12-character master ID", id.getError().toString());
        assertTrue(dialog.isShowing());
        // Twelve characters are accepted: the toast appears, the ID is stored under slave_mode_id
        // and the dialog closes.
        id.setText("0123456789AB");
        dialog.findViewById(R.id.btn_slave_send).performClick();
        assertEquals("Setting sent", ShadowToast.getTextOfLatestToast());
        assertEquals("0123456789AB", prefs().getString("slave_mode_id", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void channelPickersAndTransmissionModesSendAndStore() {
        // Each channel picker stores the number of its parent mode: auto 1, VT 2, ROM 3, BS 4.
        choose(Robolectric.setupActivity(ModeAutoSettingsActivity.class), "mode_auto_all", "advanced_mode_store", 1);
        choose(Robolectric.setupActivity(ModeVtSettingsActivity.class), "mode_vt_chanel3", "advanced_mode_store", 2);
        ModeRomSettingsActivity rom = Robolectric.setupActivity(ModeRomSettingsActivity.class);
        choose(rom, "mode_rom_chanel2", "advanced_mode_store", 3);
        // Two different ROM channels chosen in a row both send and both store 3. The second choice
        // clears the first check mark.
        choose(rom, "mode_rom_chanel7", "advanced_mode_store", 3);
        assertTrue(checked(rom, "mode_rom_chanel7"));
        assertFalse(checked(rom, "mode_rom_chanel2"));
        choose(Robolectric.setupActivity(ModeBsSettingsActivity.class), "mode_bs_chanel5", "advanced_mode_store", 4);
        TransmissionModeActivity rate = Robolectric.setupActivity(TransmissionModeActivity.class);
        // The transmission screen stores its value under rate; mode_high is 3, and mode_standard
        // loses its check mark.
        choose(rate, "mode_high", "rate", 3);
        assertTrue(checked(rate, "mode_high"));
        assertFalse(checked(rate, "mode_standard"));
    }
}
