package com.dji.video.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dji.video.CamController;
import com.dji.video.CtrlInfoSender;
import com.dji.video.R;
import com.dji.video.bean.StreamConfig;
import com.dji.video.preview.VideoViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The video screen runs behind the settings screens, its decoder joined to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInScreens {
    ActivityController<VideoViewActivity> video;

    @Before
    public void startVideo() {
        // The broadcast is sticky, so a receiver the video screen registers later still gets it at
        // once; plugged 0 reports running on battery.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0));
        video = Robolectric.buildActivity(VideoViewActivity.class).setup();
        TextureView view = video.get().findViewById(R.id.video_previewer_surface);
        // Robolectric never makes a texture available, so the listener is called by hand with a
        // 1280x720 surface.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        idle();
    }

    @After
    public void stopVideo() {
        // Runs the teardown callbacks after every test, so each test starts its own video screen.
        video.pause().stop().destroy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (a few seconds at most) for background sends and the unit's answers. */
    public static void until(BooleanSupplier done) {
        // At most 500 rounds of 10 ms, about five seconds plus idling; the final assert is what
        // fails on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Answers from background threads are posted to the main looper, so it must be run
            // each round.
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static int key17() {
        // The private field that key 17's answers land in, read by reflection.
        return ReflectionHelpers.getField(StreamConfig.getInstance(), "cameraMode");
    }

    /** Waits until the unit has answered all sent so far: it answers in turn, so a silent set
     *  (sequence 127) of key 17, which nothing reads, comes back after them. */
    static void answered() {
        // Always differs from the current value and stays within a byte: 255 gives 0, 41 gives 42.
        int mark = (key17() + 1) % 256;
        CamController.native_sendCtrlInfo_async(new byte[] {127, 17, 1, (byte) mark}, 4, 23);
        until(() -> key17() == mark);
        idle();
    }

    /** The unit takes a setting, as if set from elsewhere, and reports it. */
    static void unit(int type, int key, int value) {
        CtrlInfoSender.getInstance().sendCommand(new int[] {key}, new int[] {value}, type);
        answered();
    }

    static Preference pref(PreferenceActivity screen, String key) {
        return screen.findPreference(key);
    }

    static boolean checked(PreferenceActivity screen, String key) {
        return ((CheckBoxPreference) pref(screen, key)).isChecked();
    }

    /** Taps the list row of a preference. */
    static void click(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows that are not preferences are skipped.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The preference list looks the row up by its position.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no row " + key);
    }

    /** Taps the back button at the top of the screen's layout. */
    static void back(Activity screen) {
        // Relies on the back button being the first child of the layout's first child.
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
    }

    /** Builds the screen that the given one started, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Taking the intent removes it from the queue, so each started screen is built once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the same intent, so the screen gets the extras it was started with.
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return screen;
    }

    /** Opens the settings from the video screen's button. */
    SettingsActivity settings() {
        video.get().findViewById(R.id.btn_fake_settings).performClick();
        return next(video.get(), SettingsActivity.class);
    }

    /** Opens a sub-screen from the settings list. */
    <T extends Activity> T open(String key, Class<T> expected) {
        SettingsActivity screen = settings();
        click(screen, key);
        return next(screen, expected);
    }
}
