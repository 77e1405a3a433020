/*
 * Links a 360-wide picker to a 360-wide brightness strip and listens only on the strip, checking
 * the colour after each tap. Taps are single ACTION_DOWN events sent through dispatchTouchEvent.
 */
package com.braveren.coloringlib;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GradientViewTest {

    /**
     * An array so the anonymous listener can write into it.
     */
    private final int[] reported = new int[1];

    private static void touch(GradientView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void topPicksHueAndSaturationBottomPicksBrightness() {
        GradientView top = new GradientView(RuntimeEnvironment.getApplication(), null);
        GradientView bottom = new GradientView(RuntimeEnvironment.getApplication(), null);
        top.layout(0, 0, 360, 100);
        bottom.layout(0, 0, 360, 40);
        top.setBrightnessGradientView(bottom);
        bottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(GradientView gradientView, int color) {
                reported[0] = color;
            }
        });
        // setColor on the top view also sets the strip, which reports the colour unchanged.
        top.setColor(0xff336699);
        assertEquals(0xff336699, reported[0]);
        // x = 0 on the strip gives value 0, so the colour is black.
        touch(bottom, 0, 20);
        assertEquals(Color.BLACK, reported[0]);
        // Hue 120 at full saturation is copied to the strip, but its value is still 0, so the
        // colour stays black.
        touch(top, 120, 0);
        assertEquals(Color.BLACK, reported[0]);
        // x = 360 gives value 1, so hue 120 at full saturation is green.
        touch(bottom, 360, 20);
        assertEquals(Color.GREEN, reported[0]);
        // y = 100 is the bottom edge, giving saturation 0. With value 1 the colour is white
        // whatever the hue.
        touch(top, 240, 100);
        assertEquals(Color.WHITE, reported[0]);
    }
}
