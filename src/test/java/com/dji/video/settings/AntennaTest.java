/*
 * Opens AntennaActivity through StandInScreens and waits until its AntennaView holds the two
 * antenna levels from the feed, -30 and -70. It then draws the view into a bitmap and samples one
 * pixel in each bar, expecting green for the first and red for the second.
 */
package com.dji.video.settings;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dji.video.R;
import com.dji.video.widgets.AntennaView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AntennaTest extends StandInScreens {

    /** The unit's antenna levels come from the suite's feed, src/test/resources/device.feed. */
    @Test
    public void pollsTheUnitAndDrawsBothBarsInTheirColours() throws InterruptedException {
        AntennaActivity screen = open("antenna_signal", AntennaActivity.class);
        AntennaView view = screen.findViewById(R.id.antenna_view);
        until(() -> view.getC5() == -30 && view.getC6() == -70);

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Each bar is a twentieth of the width, and the pixels are sampled 65 px above the bottom.
        // For w = 800, bar = 40 and the sample x values are 180 and 580.
        int w = bitmap.getWidth(), bar = w / 20, y = bitmap.getHeight() - 60 - 5;
        assertEquals(Color.GREEN, bitmap.getPixel(w / 4 - bar / 2, y));
        assertEquals(Color.RED, bitmap.getPixel(w - w / 4 - bar / 2, y));
    }
}
