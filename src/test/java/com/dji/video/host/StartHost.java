/*
 * Runs the app under Robolectric as it would start on a phone. It sets ADB on, a USB-plugged
 * battery, an H.264 decoder that copies input to output, an HTTP proxy pointing at ServerStandIn
 * and, if asked, the logged-in preference, then starts WelcomCoverActivity. A loop advances the
 * main looper by the wall-clock time that has passed. Each in-app activity the shown one starts is
 * opened in its place through open, which hands every TextureView a surface. When time runs out it
 * prints the visible texts, any showing dialog and the last toast, then draws the decor view to a
 * PNG.
 */
package com.dji.video.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dji.video.welcome.WelcomCoverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.ServerStandIn;

/**
 * The app's start on its host: sets up what a phone would have, starts the launcher activity,
 * follows the activities each one starts, runs the main looper in real time, then prints the
 * screen shown and saves target/start-host.png. Not in the default test run (no Test in its name):
 * mvn -q test -Dtest=StartHost [-Ddevice.feed=file] [-Dhost.seconds=6] [-Dhost.loggedIn=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ADB on and plug state 2 (BATTERY_PLUGGED_USB) must be set before the first activity is
        // built, because the entry screen reads them when it starts.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 2));
        // Input and output buffers are 65536 bytes each, and every input buffer is copied
        // unchanged to the output, so decoding always yields a frame without real video.
        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        ServerStandIn server = ServerStandIn.start();
        // Every HTTP request the app makes goes to the local server, which must be running before
        // any activity starts.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The preference is committed synchronously so it is already stored when the first
        // activity reads it.
        if (Boolean.getBoolean("host.loggedIn"))
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PhantomLogined", true).commit();

        System.out.println("DEVICE_FEED: " + System.getenv("DEVICE_FEED"));
        ActivityController<? extends Activity> shown = open(Robolectric.buildActivity(WelcomCoverActivity.class));
        // Nanoseconds are multiplied as a long so the product does not overflow; with the default
        // of 6 seconds, end is 6_000_000_000 ns past the start.
        long last = System.nanoTime(), end = last + 1_000_000_000L * Integer.getInteger("host.seconds", 6);
        while (last < end) {
            Thread.sleep(10);
            long now = System.nanoTime();   // the main looper's clock keeps pace with the real one
            // idleFor runs every main-looper task that falls due within the real time just slept,
            // so delayed posts fire at roughly their phone timing while background threads run
            // freely.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            // getNextStartedActivity removes the intent it returns, so each start request is
            // handled once; only the currently shown activity is checked.
            Intent next = shadowOf(shown.get()).getNextStartedActivity();
            if (next == null) continue;
            // An intent without a component, such as a settings action, resolves to no class and
            // is only reported.
            Class<?> cls = next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
            if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                System.out.println("opens outside the app: " + next);
                continue;
            }
            // The steps follow Android's order: the old activity pauses, the new one is created
            // and resumed, then the old one stops. It is destroyed only if it finished, otherwise
            // it stays stopped as if it were on the back stack.
            ActivityController<? extends Activity> prev = shown.pause();
            shown = open(Robolectric.buildActivity(cls.asSubclass(Activity.class), next));
            prev.stop();
            if (prev.get().isFinishing()) prev.destroy();
        }

        Activity a = shown.get();
        System.out.println("shown: " + a.getClass().getName());
        texts(a.getWindow().getDecorView());
        // The latest dialog may belong to an earlier activity, so it is printed only while still
        // showing.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("dialog:");
            texts(d.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        View root = a.getWindow().getDecorView();
        // The decor view has its size from the layout done in setup and the looper runs, with
        // landscape from the class config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-host.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-host.png");
        server.stop();
    }

    /** Starts the activity; its texture views get their surface, as a phone's renderer gives it. */
    private static ActivityController<? extends Activity> open(ActivityController<? extends Activity> c) {
        // setup runs create, start, resume and makes the window visible, so the texture listeners
        // set during onCreate exist before surfaces walks the tree.
        c.setup();
        surfaces(c.get().getWindow().getDecorView());
        return c;
    }

    /**
     * Walks the view tree depth first and calls onSurfaceTextureAvailable on each TextureView that
     * has a listener, passing a new SurfaceTexture with the root view's size. The instanceof test
     * in the loop condition gives plain views zero iterations.
     */
    private static void surfaces(View v) {
        if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null)
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(
                    new SurfaceTexture(0), v.getRootView().getWidth(), v.getRootView().getHeight());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            surfaces(((ViewGroup) v).getChildAt(i));
    }

    /**
     * Prints each non-empty TextView that is shown, buttons included, two spaces in, in
     * depth-first tree order.
     */
    private static void texts(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i));
    }
}
