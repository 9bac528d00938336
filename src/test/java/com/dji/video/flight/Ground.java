package com.dji.video.flight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.dji.video.CamController;
import com.dji.video.R;
import com.dji.video.preview.VideoDecoder;
import com.dji.video.preview.VideoViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/** The video screen on the ground-unit stand-in; packets go in where the stand-in hands them. */
final class Ground {
    private Ground() {}

    static ActivityController<VideoViewActivity> screen;

    /** Starts the screen on USB power, closes its tip and lets the surface start the stream. */
    static VideoViewActivity start() {
        // Plugged value 2 is BATTERY_PLUGGED_USB.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 2));
        screen = Robolectric.buildActivity(VideoViewActivity.class).setup();
        VideoViewActivity a = screen.get();
        ViewGroup content = a.findViewById(android.R.id.content);
        // A tip laid over the screen is the content's last child. Clicking it closes the tip, and
        // this happens only when there is more than one child.
        if (content.getChildCount() > 1)
            content.getChildAt(content.getChildCount() - 1).performClick();
        TextureView tv = a.findViewById(R.id.video_previewer_surface);
        // No renderer ever makes the surface here, so the listener is called directly with a
        // 1280x720 size.
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        idle(0);
        return a;
    }

    static void stop() {
        // When nothing was started, there is nothing to stop.
        if (screen == null) return;
        screen.get().releaseModules();
        screen.destroy();
        CamController.native_stopStream();
        screen = null;
    }

    static VideoDecoder decoder() {
        // This reads the activity's private field by name.
        return ReflectionHelpers.getField(screen.get(), "videoDecoder");
    }

    /** A data packet from the unit, as the stand-in delivers it. */
    static void send(int type, byte[] data) {
        decoder().onNonVideoDataRecv(data, data.length, type, true);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Real time passes (timers run) while the unit reports its link (status 3), until done. */
    static void until(BooleanSupplier done) {
        // At most 300 rounds of 50 ms real sleep plus 50 ms of looper time, about 15 s of each,
        // before the assert fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Status 3 is reported again every round, so the link never appears to drop while the
            // test waits.
            decoder().ConnectStatus(3);
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Stops the screen's timers; the test then runs the tasks' ticks itself, as the Timer would. */
    static void ownTicks() {
        ((Timer) ReflectionHelpers.getField(screen.get(), "uiTimer")).cancel();
        ((Timer) ReflectionHelpers.getField(screen.get(), "statusTimer")).cancel();
    }

    static void tick(String task, int times) {
        try {
            // The task class must be in com.dji.video.preview. Each call builds a new instance
            // bound to the current screen.
            Class<?> c = Class.forName("com.dji.video.preview." + task);
            TimerTask t = (TimerTask) ReflectionHelpers.callConstructor(c,
                    ClassParameter.from(VideoViewActivity.class, screen.get()));
            for (int i = 0; i < times; i++) {
                t.run();
                // The work each run posts lands before the next run.
                idle(0);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Link up with own ticks: status 3, one UI tick, then the 1.4 s until the controls open. */
    static void linkUp() {
        decoder().ConnectStatus(3);
        tick("UiUpdateTimerTask", 1);
        // 1500 ms covers the 1.4 s until the controls open.
        idle(1500);
    }

    static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Type 7 event 2 (flight status): home, then 1e-5 rad north of it (radians). */
    static byte[] status(int ctrlMode, int rcState, int battery, int error, int rcSignal) {
        // 82 bytes in all, with the fields taking the first 48. Only the fourth double differs
        // from home, by 1e-5.
        return le(82).putShort((short) 82).putShort((short) 2)
                .putDouble(2.0).putDouble(0.4).putDouble(2.0).putDouble(0.40001)
                .put((byte) 9).put((byte) ctrlMode).put((byte) rcState).put((byte) 0)
                .putShort((short) battery).put((byte) 0).putInt(error).put((byte) rcSignal).array();
    }
}
