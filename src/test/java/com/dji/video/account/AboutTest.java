/*
 * Drives both about screens under Robolectric against a local update server that is created before
 * each test and stopped after it. updateChecks runs one sequence on either screen: an up-to-date
 * answer, a newer version whose OK opens the download link, three unusable bodies, and finally no
 * network. check waits for the result dialog that follows the progress dialog. The other tests
 * cover the mail and website links, the version labels and the seven-tap debug switch. The helpers
 * server, dialog, until, ok, text, message, click and clickPreference come from the statically
 * imported Screens.
 */
package com.dji.video.account;

import static com.dji.video.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.settings.NewSettingsAboutActivity;
import com.dji.video.settings.SettingAboutActivity;
import com.dji.video.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * The link that OK on the update dialog must open with ACTION_VIEW.
     */
    private static final String DOWNLOAD = "http://updates.example/redirect/links/app_download";
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        server = server();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs one check for updates (click starts it) and returns the dialog that ends it. */
    private static AlertDialog check(Runnable click) {
        // The dialog showing before the click is remembered, so an earlier result is not taken for
        // the new one. ProgressDialog extends AlertDialog and is therefore excluded by type, so
        // the wait skips the spinner and ends only at the shown result.
        AlertDialog before = dialog();
        click.run();
        until(() -> dialog() != before && !(dialog() instanceof android.app.ProgressDialog) && dialog().isShowing());
        return dialog();
    }

    private static String messageOf(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Runs the checks that both about screens make, with the answers the update server may give. */
    private void updateChecks(Activity about, Runnable click) {
        // Before any update body is set, the expected answer reports app version 1.0 as the
        // newest.
        String newest = text(R.string.about_current_version) + "1.0\n" + text(R.string.about_is_newest_version);
        assertEquals(newest, messageOf(check(click)));
        ok(dialog());

        // A verCode of 2 is above the app's version, so the dialog lists current 1.0 and newest
        // 2.0 and asks whether to update.
        server.setUpdateBody("[{\"verCode\":\"2\",\"verName\":\"2.0\"}]");
        AlertDialog update = check(click);
        assertEquals(text(R.string.about_current_version) + "1.0," + text(R.string.about_newest_version) + "2.0\n"
                + text(R.string.about_update_or_not), messageOf(update));
        ok(update);
        // OK on the update dialog starts a view intent for the download link.
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(DOWNLOAD), download.getData());

        // An HTML page, an empty array and a non-numeric verCode must each give the same failure
        // message; each body is the assertion label, so a failure names its case.
        for (String unusable : new String[] {"<html>", "[]", "[{\"verCode\":\"two\",\"verName\":\"2.0\"}]"}) {
            server.setUpdateBody(unusable);
            AlertDialog fail = check(click);
            assertEquals(unusable, text(R.string.about_check_version_fail), messageOf(fail));
            ok(fail);
        }

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the check ends with the no-network message, which is read right
        // after the click without waiting for a dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        click.run();
        assertEquals(text(R.string.The_network_is_not_connected), message());
    }

    @Test
    public void aboutFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "about_title");
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(NewSettingsAboutActivity.class.getName(), opened.getComponent().getClassName());
        NewSettingsAboutActivity about = Robolectric.buildActivity(NewSettingsAboutActivity.class, opened).setup().get();
        updateChecks(about, () -> clickPreference(about, "app_update_checker"));

        // No app handles mailto yet, so the first click shows a toast and the screen stays open.
        clickPreference(about, "about_e_mail");
        assertEquals(text(R.string.about_no_email_app_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(about.isFinishing());
        // Registers a compose activity for SENDTO with the mailto scheme and the default category,
        // so the second click resolves to it and starts the mail intent.
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        clickPreference(about, "about_e_mail");
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + text(R.string.about_e_mail)), mail.getData());

        clickPreference(about, "about_website");
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://" + text(R.string.about_website_notice)), web.getData());
    }

    @Test
    public void settingAboutShowsVersionsAndChecks() {
        // Set before the screen is built so that the labels read it; the sky label is expected to
        // show the same value.
        GlobalState.groundVersion = "1.3.0.26";
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.AppVerTextView)).getText().toString());
        assertEquals("1.3.0.26", ((TextView) about.findViewById(R.id.GroundVerTextView)).getText().toString());
        assertEquals("1.3.0.26", ((TextView) about.findViewById(R.id.SkyVerTextView)).getText().toString());
        updateChecks(about, () -> click(about, R.string.about_check_new_version));

        ((View) about.findViewById(R.id.WebsiteTextView).getParent()).performClick();
        // The website and email clicks go to the parent row of each text view.
        assertEquals(Uri.parse("http://" + text(R.string.about_website_notice)), shadowOf(about).getNextStartedActivity().getData());
        ((View) about.findViewById(R.id.EmailTextView).getParent()).performClick();
        assertEquals(text(R.string.about_no_email_app_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sevenTapsOnTheLogoTurnDebugOn() {
        // A null ground version makes the ground label show the error string.
        GlobalState.groundVersion = null;
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        assertEquals(text(R.string.str_err), ((TextView) about.findViewById(R.id.GroundVerTextView)).getText().toString());
        View logo = about.findViewById(R.id.img_logo);
        String[] toasts = new String[7];
        // Before every tap the debug flag is still false, so only the seventh tap sets it.
        for (int tap = 0; tap < 7; tap++) {
            assertFalse(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("debug", false));
            logo.performClick();
            toasts[tap] = ShadowToast.getTextOfLatestToast();
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("debug", false));
        // After two taps there is still no toast, so the countdown starts later.
        assertEquals(null, toasts[1]);
        // left runs from 4 to 1 and maps to toasts[2] to toasts[5]: taps three to six count down
        // 4, 3, 2, 1, and tap seven turns debug on.
        for (int left = 4; left >= 1; left--) {
            assertEquals(about.getResources().getQuantityString(R.plurals.show_debugging_countdown, left, left), toasts[6 - left]);
        }
        assertEquals(text(R.string.show_debugging_on), toasts[6]);
    }
}
