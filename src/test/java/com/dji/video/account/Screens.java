package com.dji.video.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

/** What the account and about tests share: the stand-in behind the proxy, clicks, dialogs. */
final class Screens {
    private Screens() {}

    /** Starts the stand-in and points the JVM's HTTP proxy at it. */
    static ServerStandIn server() throws IOException {
        ServerStandIn s = ServerStandIn.start();
        proxy(s.port());
        return s;
    }

    static void proxy(int port) {
        // These system properties route java.net requests to plain http URLs through this port,
        // whatever host the app names. https requests are not covered.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets background work and the main looper run until done (at most 20 s). */
    static void until(BooleanSupplier done) {
        // Capped at 400 × 50 ms = 20 s. The sleep lets background threads run; idleFor runs posted
        // main-looper work and moves the clock forward.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition still does not hold after 20 s.
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the screen to finish or to show a dialog other than the progress one. */
    static void answer(Activity a) {
        // ProgressDialog extends AlertDialog, so it must be excluded. Otherwise the wait would end
        // while the request is still running.
        until(() -> a.isFinishing() || (dialog() != null && !(dialog() instanceof ProgressDialog) && dialog().isShowing()));
    }

    static AlertDialog dialog() {
        // This can be a dialog from an earlier step, so callers check isShowing or compare it with
        // the dialog from before.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the dialog shown last, which is then closed with its positive button. */
    static String message() {
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        String m = shadowOf(d).getMessage().toString();
        // Closing it keeps a later wait from matching this dialog, which would still be showing.
        ok(d);
        return m;
    }

    /** Clicks the dialog's positive button. */
    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the button's handler runs and the dialog is dismissed before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Clicks the view whose text is the string resource textId. */
    static void click(Activity a, int textId) {
        View v = find(a.getWindow().getDecorView(), text(textId));
        assertTrue(v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text on the view still
        // matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the preference row with this key, as a tap on the settings list does. */
    static Preference clickPreference(PreferenceActivity a, String key) {
        ListView list = a.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // performItemClick with a null view reaches the list's item-click listener, the
                // same path a tap takes. PreferenceActivity passes it on to the preference.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return (Preference) item;
            }
        }
        // Fails if no row in the list has this key.
        throw new AssertionError("no preference " + key);
    }
}
