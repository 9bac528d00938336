/*
 * Drives SettingsActivity, opened from the video screen's button through settings(). unit(type,
 * key, value) makes the unit take a value as if it had been set elsewhere, and answered() waits
 * for the unit's reports. The tests then read the row summaries, the refusal toasts and the
 * intents the rows start. A stored debug flag swaps the definition row's target screen, and
 * smooth_mode round-trips decodeMode through the unit and StreamConfig.
 */
package com.dji.video.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.dji.video.CtrlInfoSender;
import com.dji.video.bean.StreamConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsScreenTest extends StandInScreens {

    /**
     * Summaries are CharSequence and may be unset, so this turns them into a String or null for
     * plain equality checks.
     */
    static String summary(SettingsActivity screen, String key) {
        CharSequence s = pref(screen, key).getSummary();
        return s == null ? null : s.toString();
    }

    @Test
    public void summariesFollowTheUnitAndThePreferences() {
        // The login flag and user name are stored before the screen opens, so the account_title
        // row shows "pilot".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PhantomLogined", true).putString("PhantomUserName", "pilot").commit();
        // These values are reported before settings() builds the screen, so the first summaries
        // come from state that already exists. Mappings checked below: type 23 key 3, 0 = Manual
        // and 1 = Auto; key 10, 3 = high quality and 2 = low latency; type 31 key 9, 0 = Imperial
        // and 1 = Metric.
        unit(23, 3, 0);
        unit(23, 10, 3);
        unit(31, 9, 0);
        SettingsActivity screen = settings();
        assertEquals("Manual", summary(screen, "advanced_channel"));
        assertEquals("HD, high quality", summary(screen, "advanced_definition"));
        // Key 4 has not been set yet in this test, and the screen reads Master. The second round
        // sets key 4 to 2 and gets Slave.
        assertEquals("Master", summary(screen, "advanced_master_slave"));
        assertEquals("One source,Gimbal camera", summary(screen, "advanced_video_source"));
        assertEquals("Imperial", summary(screen, "set_parameter_unit"));
        assertEquals("pilot", summary(screen, "account_title"));

        // The second round changes values while the screen is already open, so the summaries must
        // follow the reports without reopening. Type 23 key 18 at 1 selects the HDMI input.
        unit(23, 3, 1);
        unit(23, 10, 2);
        unit(23, 4, 2);
        unit(23, 18, 1);
        unit(31, 9, 1);
        assertEquals("Auto", summary(screen, "advanced_channel"));
        assertEquals("HD, low latency", summary(screen, "advanced_definition"));
        assertEquals("Slave", summary(screen, "advanced_master_slave"));
        assertEquals("One source,HDMI input", summary(screen, "advanced_video_source"));
        assertEquals("Metric", summary(screen, "set_parameter_unit"));
        // Puts key 4 back to master and key 18 back to the gimbal camera.
        unit(23, 4, 1);
        unit(23, 18, 0);
    }

    @Test
    public void eachEntryOpensItsScreen() {
        // Insertion order keeps the taps in a fixed sequence, and each key doubles as the failure
        // message.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("advanced_mode", ModeSettingsActivity.class);
        screens.put("advanced_channel", ChannelSettings.class);
        screens.put("advanced_definition", DefinitionSettingActivity.class);
        screens.put("advanced_master_slave", MasterSlaveSettings.class);
        screens.put("advanced_video_source", VideoSourceSettingActivity.class);
        screens.put("advanced_hdmi_setting", HDMISettingActivity.class);
        screens.put("set_parameter_unit", GeneralParameterSettingsActivity.class);
        screens.put("warning_settings", WarningSettingsActivity.class);
        screens.put("antenna_signal", AntennaActivity.class);
        screens.put("account_title", AccoutsActivityDialog.class);
        screens.put("about_title", NewSettingsAboutActivity.class);
        SettingsActivity screen = settings();
        for (Map.Entry<String, Class<?>> e : screens.entrySet()) {
            click(screen, e.getKey());
            // getNextStartedActivity consumes the intent it returns, so each pass sees only the
            // activity started by its own tap.
            assertEquals(e.getKey(), e.getValue().getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void channelAndDefinitionAreRefusedInSlaveModeAndDefinitionWithTwoSources() {
        SettingsActivity screen = settings();
        // Key 4 at 2 is slave mode. In slave mode both the channel and the definition rows refuse
        // with a toast and start nothing.
        unit(23, 4, 2);
        click(screen, "advanced_channel");
        assertEquals("Not available in slave mode", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The toast is cleared so that the second refusal must produce its own toast.
        ShadowToast.reset();
        click(screen, "advanced_definition");
        assertEquals("Not available in slave mode", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        unit(23, 4, 1);
        // Back in master mode, type 23 key 16 at 1 means two video sources. Two sources block only
        // the definition row, with a different message, and key 16 is reset at the end.
        unit(23, 16, 1);
        click(screen, "advanced_definition");
        assertEquals("Not available with two video sources", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        unit(23, 16, 0);
    }

    @Test
    public void debugOnOpensTheDebugDefinitionScreenWhoseChoicesTheUnitTakes() {
        // what the seven taps on the about screen's logo store
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("debug", true).commit();
        // With the debug flag set, the definition row opens DebugDefinitionSettingActivity instead
        // of DefinitionSettingActivity.
        DebugDefinitionSettingActivity debug = open("advanced_definition", DebugDefinitionSettingActivity.class);
        click(debug, "mcs4");
        answered();
        // The MCS value comes back through StreamConfig only after answered(), which shows that
        // the unit took the value.
        assertEquals(4, StreamConfig.getInstance().getMcs());
        assertTrue(checked(debug, "mcs4"));
        assertFalse(checked(debug, "mcs3"));
        // Both taps are sent before a single answered(), and each sets its own value to 1: anti
        // sets the transmit state and legal sets the MSC mode.
        click(debug, "anti");
        click(debug, "legal");
        answered();
        assertEquals(1, StreamConfig.getInstance().getTransmitState());
        assertEquals(1, StreamConfig.getInstance().getMscMode());
        assertTrue(checked(debug, "anti"));
        unit(23, 10, 2); // the boxes follow the unit's report
        // Key 10 at 2, which the main screen shows as "HD, low latency", checks mcs2 here and
        // clears mcs4.
        assertTrue(checked(debug, "mcs2"));
        assertFalse(checked(debug, "mcs4"));
    }

    @Test
    public void smoothModeSendsKey8AndSwitchesTheDecodeMode() {
        SettingsActivity screen = settings();
        click(screen, "smooth_mode");
        answered();
        // One tap on smooth_mode sets decodeMode to 1 once the unit has answered.
        assertEquals(1, StreamConfig.getInstance().decodeMode);
        // the unit holds it: ask it again as the video screen does on connecting
        StreamConfig.getInstance().decodeMode = 0;
        // decodeMode was cleared locally, so seeing 1 again after the unit answers this request
        // shows that the value comes from the unit.
        CtrlInfoSender.getInstance().sendDisplayConfig();
        answered();
        assertEquals(1, StreamConfig.getInstance().decodeMode);
        // A second tap turns the mode back to 0.
        click(screen, "smooth_mode");
        answered();
        assertEquals(0, StreamConfig.getInstance().decodeMode);
    }
}
