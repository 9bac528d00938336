/*
 * Exercises the channel and definition settings screens against the unit, using the StandInScreens
 * helpers: unit sets what the unit reports, open and next start screens, click, checked and pref
 * work on preferences by key, and answered is called before StreamConfig is read. The checks cover
 * the boxes, toasts and StreamConfig values that follow each click.
 */
package com.dji.video.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dji.video.R;
import com.dji.video.bean.StreamConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChannelDefinitionTest extends StandInScreens {

    @Test
    public void autoChannelIsSentOnceInTwoSecondsAndTheBoxFollowsTheAnswer() throws InterruptedException {
        // The unit reports manual mode first, so the manual box starts checked.
        unit(23, 3, 0);
        ChannelSettings channel = open("advanced_channel", ChannelSettings.class);
        assertTrue(checked(channel, "man_channel"));
        click(channel, "auto_channel");
        // Choosing auto sets data mode 1 only after the unit's answer arrives.
        until(() -> checked(channel, "auto_channel"));   // the unit's answer comes after the click
        assertEquals(1, StreamConfig.getInstance().getDataMode());

        unit(23, 3, 0);
        click(channel, "auto_channel");
        assertTrue(checked(channel, "man_channel")); // a tap within the guard sends nothing; the box stays
        // After the unit's answer to the guarded tap, data mode is back to 0 and auto stays
        // unchecked.
        answered();
        assertEquals(0, StreamConfig.getInstance().getDataMode());
        assertFalse(checked(channel, "auto_channel"));
        // 2100 ms is just past the 2-second guard, so the next tap sends again.
        Thread.sleep(2100); // the guard reads the wall clock
        click(channel, "auto_channel");
        until(() -> checked(channel, "auto_channel"));
        assertEquals(1, StreamConfig.getInstance().getDataMode());
    }

    @Test
    public void manualListsTheConfiguredChannelsSendsThePickAndWarnsOutsideTheIsmBand() {
        unit(23, 1, 13);
        ChannelSettings channel = open("advanced_channel", ChannelSettings.class);
        click(channel, "man_channel");
        // The manual box opens the full channel list, where the unit's value 13 shows as
        // man_chanel3 and the list ends at man_chanel10.
        AllChannelSettingsActivity all = next(channel, AllChannelSettingsActivity.class);
        assertTrue(checked(all, "man_chanel3")); // the unit's channel
        assertTrue(pref(all, "man_chanel10") != null);
        assertNull(pref(all, "man_chanel11"));

        click(all, "man_chanel5");
        // Channel 5 raises no warning and gives front frame 15; channel 10 warns about the band
        // and gives 20, unchecking 5.
        assertNotEquals("This channel is outside the license-free band", ShadowToast.getTextOfLatestToast());
        answered();
        assertEquals(15, StreamConfig.getInstance().getFrontFrame());
        assertTrue(checked(all, "man_chanel5"));
        click(all, "man_chanel10");
        assertEquals("This channel is outside the license-free band", ShadowToast.getTextOfLatestToast());
        answered();
        assertEquals(20, StreamConfig.getInstance().getFrontFrame());
        assertFalse(checked(all, "man_chanel5"));

        View chart = all.findViewById(R.id.snrView);
        // The flag is cleared first, so only a fresh invalidate proves the chart keeps redrawing.
        shadowOf(chart).clearWasInvalidated();
        until(() -> shadowOf(chart).wasInvalidated());
    }

    @Test
    public void ismScreenPicksOneOfEightAndShowsTheUnitsChannel() {
        unit(23, 1, 14);
        // The ISM screen is built directly with an empty intent, and idle lets it read the unit's
        // value 14 as man_chanel15.
        ISMChannelSettingsActivity ism = Robolectric.buildActivity(ISMChannelSettingsActivity.class,
                new Intent()).setup().get();
        idle();
        assertTrue(checked(ism, "man_chanel15"));
        click(ism, "man_chanel20");
        answered();
        // Picking man_chanel20 gives front frame 19 and moves the check from 15 to 20.
        assertEquals(19, StreamConfig.getInstance().getFrontFrame());
        assertTrue(checked(ism, "man_chanel20"));
        assertFalse(checked(ism, "man_chanel15"));
        // A new unit value moves the check to man_chanel13 without any click.
        unit(23, 1, 12);
        assertTrue(checked(ism, "man_chanel13"));
        assertFalse(checked(ism, "man_chanel20"));
    }

    @Test
    public void definitionChoicesDisableTheBoxesUntilTheUnitAnswers() {
        unit(23, 10, 3);
        DefinitionSettingActivity def = open("advanced_definition", DefinitionSettingActivity.class);
        assertTrue(checked(def, "hd_quality"));
        click(def, "full_hd");
        // After a click all the boxes stay disabled until the unit answers.
        assertFalse(pref(def, "hd_quality").isEnabled());
        until(() -> pref(def, "hd_quality").isEnabled());
        answered();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        // Full HD is saved with mcs 4 and the "Settings saved" toast, and it replaces HD as the
        // checked box.
        assertEquals(4, StreamConfig.getInstance().getMcs());
        assertTrue(checked(def, "full_hd"));
        assertFalse(checked(def, "hd_quality"));

        click(def, "auto_mode");
        assertFalse(pref(def, "full_hd").isEnabled());
        until(() -> pref(def, "full_hd").isEnabled());
        answered();
        assertTrue(checked(def, "auto_mode"));
        assertFalse(checked(def, "full_hd"));
        // Auto mode sets StreamConfig's debugFlag to 1 and unchecks full HD.
        assertEquals(1, StreamConfig.getInstance().debugFlag);
    }
}
