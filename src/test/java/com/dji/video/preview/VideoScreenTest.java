/*
 * Drives VideoViewActivity and its decoder under Robolectric. Before each test the battery reads
 * plugged, a copying H.264 codec is registered, and the screen is built with its TextureView given
 * a 1280x720 surface. The test then waits until the decoder holds a codec. Tests call decoder
 * callbacks such as ConnectStatus, recvTimeout, setVideoWidthHeight and onVideoRecv directly, idle
 * the main looper, and check views, toasts, dialogs and StreamConfig. until polls for states
 * reached on other threads. After each test the screen is torn down unless the test already
 * finished it.
 */
package com.dji.video.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.dji.video.settings.StandInScreens.idle;
import static com.dji.video.settings.StandInScreens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.dji.video.CtrlInfoSender;
import com.dji.video.R;
import com.dji.video.auth.GuidePrefs;
import com.dji.video.bean.OsdBean;
import com.dji.video.bean.StreamConfig;
import com.dji.video.dialog.AppSettingsDialog;
import com.dji.video.dialog.McsPickerDialog;
import com.dji.video.settings.SettingsActivity;
import com.dji.video.widgets.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The video screen joined to the ground-unit stand-in, which reports the link up when it starts. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by the tests that close and reopen the screen, so teardown always acts on the
     * latest one.
     */
    private ActivityController<VideoViewActivity> screen;
    private VideoViewActivity a;

    @Before
    public void start() {
        // The plug state must be set before the screen opens; ignoredInputs shows that an
        // unplugged state suppresses the timeout dialog.
        plugged(2);
        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        screen = open();
        a = screen.get();
        until(() -> a.videoDecoder.codec != null);   // ConnectStatus(1) from the unit ran PlayThread
    }

    @After
    public void stop() {
        // The exit test leaves the activity finishing, so only a live screen is paused, stopped
        // and destroyed here.
        if (!a.isFinishing()) screen.pause().stop().destroy();
    }

    private ActivityController<VideoViewActivity> open() {
        ActivityController<VideoViewActivity> c = Robolectric.buildActivity(VideoViewActivity.class).setup();
        TextureView view = c.get().findViewById(R.id.video_previewer_surface);
        // Robolectric does not render, so the surface the decoder needs is handed over by hand, at
        // 1280x720.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        idle();
        return c;
    }

    private void plugged(int how) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", how));
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Sends a down and an up at (200, 200), 50 ms apart, then lets 400 ms of main-looper time pass
     * so any delayed reaction to the tap has run before the test checks the bars.
     */
    private void tap() {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void linkDownShowsTheHintAndLinkUpAsksForTheConfigsAndPlays() {
        // Clearing old toasts ensures the latest toast comes from this ConnectStatus call.
        ShadowToast.reset();
        // Status 0 shows the control layout and the conn_err toast.
        a.videoDecoder.ConnectStatus(0);
        idle();
        assertEquals(View.VISIBLE, a.mainCtrlLayout.getVisibility());
        assertEquals(a.getString(R.string.conn_err), ShadowToast.getTextOfLatestToast());

        CtrlInfoSender.getInstance().sendCommand(new int[] {9}, new int[] {7}, 23);    // the unit holds them
        CtrlInfoSender.getInstance().sendCommand(new int[] {4}, new int[] {99}, 31);
        until(() -> StreamConfig.getInstance().width == 99);   // both answered, in turn
        // Both values are cleared so the later wait can only pass if link-up asks the unit for
        // them again.
        StreamConfig.getInstance().setDelay(0);
        StreamConfig.getInstance().width = 0;
        // The codec is kept so the test can see link-up replace it.
        MediaCodec before = a.videoDecoder.codec;
        a.videoDecoder.ConnectStatus(1);
        idle();
        assertEquals(View.INVISIBLE, a.mainCtrlLayout.getVisibility());
        assertEquals(a.getString(R.string.conn_got), ShadowToast.getTextOfLatestToast());
        // Link-up must re-request both configs, restoring delay 7 and width 99, and restart the
        // decoder with a new codec.
        until(() -> StreamConfig.getInstance().getDelay() == 7 && StreamConfig.getInstance().width == 99
                && a.videoDecoder.codec != before);
    }

    @Test
    public void timeoutDialogWaitsOrRestartsTheDecoder() {
        a.videoDecoder.recvTimeout();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The timeout dialog is checked by its title; the positive button only dismisses it,
        // leaving the decoder waiting.
        assertEquals(a.getString(R.string.dlg_timeout_title), shadowOf(d).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(d.isShowing());

        // A second timeout shows the same dialog object again instead of building a new one.
        a.videoDecoder.recvTimeout();
        idle();
        assertTrue(d.isShowing());
        MediaCodec before = a.videoDecoder.codec;
        // The negative button restarts the decoder, and the wait requires a new, non-null codec.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        until(() -> a.videoDecoder.codec != before && a.videoDecoder.codec != null);
    }

    @Test
    public void aNewSurfaceTextureGetsTheVideo() {
        TextureView view = a.findViewById(R.id.video_previewer_surface);
        Surface old = a.videoDecoder.surface;
        MediaCodec before = a.videoDecoder.codec;
        // Destroying and then supplying a texture must make the decoder take the new Surface and
        // build a fresh codec on it.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);   // the screen went away
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        until(() -> a.videoDecoder.surface != old && a.videoDecoder.codec != before && a.videoDecoder.codec != null);
    }

    /**
     * Two connections feed one decoder, each through its own SocketReader; a packet split across
     * writes on one socket must not mix with a whole packet on the other.
     */
    @Test
    public void twoSocketClientsKeepTheirOwnPackets() throws Exception {
        List<String> fed = new CopyOnWriteArrayList<>();
        // This codec records each input buffer as a string, so the order of the list shows which
        // packet completed first.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            fed.add(new String(b));
        }));
        // The codec is created again so the recording decoder registered just above is the one in
        // use.
        a.videoDecoder.initCodec();
        // Port 0 picks a free port; both clients connect before accept, and the server backlog
        // holds them.
        try (ServerSocket server = new ServerSocket(0);
                Socket one = new Socket("127.0.0.1", server.getLocalPort());
                Socket two = new Socket("127.0.0.1", server.getLocalPort())) {
            new Thread(new SocketReader(a.videoDecoder, server.accept())).start();
            new Thread(new SocketReader(a.videoDecoder, server.accept())).start();
            // The packet is 12 bytes: two little-endian ints, 0 and 4 (the second equals the
            // payload length), then the 4-byte payload "AAAA".
            byte[] packet = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(4).put("AAAA".getBytes()).array();
            one.getOutputStream().write(packet, 0, 10);   // the header and half the payload
            // The pause lets the first reader block partway through its payload before the second
            // socket sends.
            Thread.sleep(300);
            two.getOutputStream().write(packet, 0, 8);
            two.getOutputStream().write("BBBB".getBytes());
            // The second socket's whole packet must reach the codec while the first is still
            // incomplete.
            until(() -> fed.contains("BBBB"));
            // The last 2 payload bytes complete the first packet, so the list ends as ["BBBB",
            // "AAAA"].
            one.getOutputStream().write(packet, 10, 2);
            until(() -> fed.size() == 2);
            assertEquals("AAAA", fed.get(1));
        }
    }

    @Test
    public void ignoredInputs() {
        a.videoDecoder.ConnectStatus(2);              // neither up nor down
        idle();
        // The layout keeps the INVISIBLE state left by the link-up during setup.
        assertEquals(View.INVISIBLE, a.mainCtrlLayout.getVisibility());
        ViewGroup.LayoutParams lp = a.previewTexture.getLayoutParams();
        int w = lp.width, h = lp.height;
        a.videoDecoder.setVideoWidthHeight(0, 720);   // no picture size
        idle();
        // A zero width leaves the preview's layout params as they were.
        assertEquals(w, lp.width);
        assertEquals(h, lp.height);
        plugged(0);                                   // a timeout while unplugged shows nothing
        a.videoDecoder.recvTimeout();
        idle();
        // No timeout dialog is created while unplugged, so the reference stays null.
        assertNull(a.timeoutDialogRef);
    }

    @Test
    public void videoIsLetterboxedAndDecodedFramesKeepTheLinkUp() {
        // A 16:9 picture keeps the full screen width, and the height becomes the width divided by
        // 16/9 as a float, truncated to an int.
        a.videoDecoder.setVideoWidthHeight(1920, 1080);
        idle();
        ViewGroup.LayoutParams lp = a.previewTexture.getLayoutParams();
        assertEquals(a.screenWidth, lp.width);
        assertEquals((int) (a.screenWidth / (16f / 9f)), lp.height);

        // The link counts as up only after a frame is received, not from the picture size.
        assertFalse(a.linkOk);
        byte[] frame = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0};
        a.videoDecoder.onVideoRecv(frame, frame.length);
        // Frames are decoded off the main thread, so the test polls until the progress bar hides.
        until(() -> a.connProgressBar.getVisibility() == View.INVISIBLE);
        assertTrue(a.linkOk);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(a.cameraAnimLayout.areDoorsVisible());   // PostConnectTask opened the doors
    }

    @Test
    public void tapsToggleTheBarsWhichHideAgainAndTheSettingsButtonWorksOnlyWithThem() {
        // The first screen is closed, and a new one opened after the guide is recorded, so taps
        // reach the video instead of the tips overlay.
        screen.pause().stop().destroy();
        GuidePrefs.addGuide(app, VideoViewActivity.class.getName());   // no tips overlay over the taps
        screen = open();
        a = screen.get();
        // Cancelling the timer means the bars change only through the ticks this test runs by
        // hand.
        a.statusTimer.cancel();
        // The bars start visible, so the first tap hides them, and the settings button then starts
        // nothing.
        tap();
        assertEquals(View.INVISIBLE, a.flyStatusBar.getVisibility());
        a.settingsButton.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // A second tap shows both bars, and the settings button then opens SettingsActivity.
        tap();
        assertEquals(View.VISIBLE, a.flyStatusBar.getVisibility());
        assertEquals(View.VISIBLE, a.baseInfoStatusBar.getVisibility());
        a.settingsButton.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        RefreshTimerTask tick = new RefreshTimerTask(a);
        // Seven ticks after showing leave the bars up; the eighth hides both.
        for (int i = 0; i < 7; i++) tick.run();
        idle();
        assertEquals(View.VISIBLE, a.flyStatusBar.getVisibility());
        tick.run();
        idle();
        assertEquals(View.INVISIBLE, a.flyStatusBar.getVisibility());
        assertEquals(View.INVISIBLE, a.baseInfoStatusBar.getVisibility());
    }

    @Test
    public void backAsksToExitAndOkStopsTheStreamReleasesTheBeansAndExits() {
        // Back opens the exit dialog; the negative button dismisses it and keeps the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dlg_exit_app), shadowOf(d).getTitle().toString());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        // A second Back shows the same dialog again.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        // The decoder and the OsdBean instance are captured first, because exiting clears the
        // field and replaces the bean.
        VideoDecoder decoder = a.videoDecoder;
        OsdBean osd = OsdBean.getInstance();
        int[] exit = {-1};
        // The manager records the System.exit status and throws so the test JVM keeps running. It
        // allows every other permission check, including the later reset to null.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) {}
            @Override public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The exit exception comes out of the button click, so assertThrows catches it, and
            // finally removes the manager whether or not it came.
            assertThrows(SecurityException.class, () -> click(AlertDialog.BUTTON_POSITIVE));
        } finally {
            System.setSecurityManager(null);
        }
        // Exit status 0, a stopped decoder, a cleared decoder field, a fresh OsdBean and a
        // finishing activity show the whole OK path ran.
        assertEquals(0, exit[0]);
        assertFalse(decoder.running);
        assertNull(a.videoDecoder);
        assertNotSame(osd, OsdBean.getInstance());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tipsShowOnFirstRunUntilTappedThroughAndLogLinesShowInTheOsdHint() {
        ViewGroup content = a.findViewById(android.R.id.content);
        // On first run the content holds the screen's layout plus the tips overlay as a second
        // child.
        assertEquals(2, content.getChildCount());
        content.getChildAt(1).performClick();      // the one step, then the end
        assertEquals(1, content.getChildCount());
        // Reopening shows no overlay, because tapping through it recorded the guide.
        screen.pause().stop().destroy();
        screen = open();
        a = screen.get();
        assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());

        a.videoDecoder.setVideoWidthHeight(10086, 42);   // the unit's debug line
        idle();
        assertEquals(View.VISIBLE, a.osdHint.getVisibility());
        // The hint shows "ts ", then the height passed, then a newline.
        assertEquals("ts 42\n", a.osdHint.getText().toString());
    }

    @Test
    public void mcsPickerSavesTheWheelsAndSendsTheChannel() {
        a.mcsPicker.show();
        // Dragging two items up leaves the mcs wheel on item 2; dragging one item down leaves the
        // channel wheel on item 31.
        drag(a.mcsPicker.findViewById(R.id.msc_picker), 2);
        drag(a.mcsPicker.findViewById(R.id.channel_picker), -1);
        // Confirm closes the picker, toasts success and stores the wheel positions in the
        // mcs_channel_settings preferences.
        a.mcsPicker.findViewById(R.id.confirm).performClick();
        idle();
        assertFalse(a.mcsPicker.isShowing());
        assertEquals(a.getString(R.string.send_mcs_succ), ShadowToast.getTextOfLatestToast());
        // A new picker reads the saved positions back into its wheels.
        McsPickerDialog again = new McsPickerDialog(a, 0);
        assertEquals(2, ((WheelView) again.findViewById(R.id.msc_picker)).getCurrentItem());
        assertEquals(31, ((WheelView) again.findViewById(R.id.channel_picker)).getCurrentItem());
        assertEquals(2, a.getSharedPreferences("mcs_channel_settings", Context.MODE_PRIVATE).getInt("mcs", -1));
    }

    /** Drags the wheel up by this many items (down if negative). */
    private static void drag(WheelView wheel, int items) {
        // Two items give 120 px, so the finger moves from y = 200 to y = 80.
        float step = 60 * items;   // an item is 1.5 times the 40 px text
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp, all at x = 10.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - step, 0));
    }

    @Test
    public void appSettingsSaveAndReloadTheirSwitches() {
        AppSettingsDialog d = new AppSettingsDialog(a, 0);   // as FlyStatusBar makes it
        d.show();
        ((Switch) d.findViewById(R.id.switch_lock_rotaion)).performClick();
        ((Switch) d.findViewById(R.id.switch_auto_lock)).performClick();
        // Save stores the switch states and dismisses the dialog.
        d.findViewById(R.id.save).performClick();
        assertFalse(d.isShowing());
        AppSettingsDialog again = new AppSettingsDialog(a, 0);
        // Both clicked switches now read off, so they were on before; background refresh, left
        // untouched, stays on.
        assertFalse(((Switch) again.findViewById(R.id.switch_lock_rotaion)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_background_refresh)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_auto_lock)).isChecked());

        ((Switch) again.findViewById(R.id.switch_background_refresh)).performClick();
        again.findViewById(R.id.back).performClick();      // back leaves them unsaved
        // A fresh dialog still shows background refresh on, since Back discarded the click.
        assertTrue(((Switch) new AppSettingsDialog(a, 0).findViewById(R.id.switch_background_refresh)).isChecked());
    }
}
