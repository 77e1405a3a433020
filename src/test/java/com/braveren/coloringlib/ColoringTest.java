/*
 * Runs Coloring on small real bitmaps under Robolectric with native graphics, so pixels read back
 * exactly as set.
 */
package com.braveren.coloringlib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringTest {

    @Test
    public void removeLightColorsKeepsOnlyTheMiddleGreys() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.parseColor("#0a0a0a"));
        bitmap.setPixel(2, 2, Color.parseColor("#aaaaaa"));
        bitmap.setPixel(3, 2, Color.parseColor("#999999"));
        bitmap.setPixel(4, 2, Color.parseColor("#555555"));
        bitmap.setPixel(5, 2, Color.parseColor("#111111"));
        bitmap.setPixel(6, 2, Color.parseColor("#101010"));
        // Judging by the assertions, pixels darker than #111111 become black and pixels lighter
        // than #999999 become white. Pixels from #111111 to #999999 inclusive are kept, so #101010
        // turns black.
        new Coloring(bitmap).removeLightColors(Color.parseColor("#111111"), Color.parseColor("#999999"));
        assertEquals(Color.BLACK, bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(2, 2));
        assertEquals(Color.parseColor("#999999"), bitmap.getPixel(3, 2));
        assertEquals(Color.parseColor("#555555"), bitmap.getPixel(4, 2));
        assertEquals(Color.parseColor("#111111"), bitmap.getPixel(5, 2));
        assertEquals(Color.BLACK, bitmap.getPixel(6, 2));
    }

    @Test
    public void revertUndoesFillsNewestFirst() {
        Bitmap bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int i = 0; i < 9; i++) {
            // The black column at x = 4 splits the white image into a left region (x 0..3) and a
            // right region (x 5..8).
            bitmap.setPixel(4, i, Color.BLACK);
        }
        Coloring coloring = new Coloring(bitmap);
        coloring.setPaintColor(Color.RED);
        // Fill points are fractions of the size: 2/9 of a width of 9 is pixel 2.
        coloring.floodFill(2 / 9.0, 4 / 9.0);
        coloring.setPaintColor(Color.BLUE);
        coloring.floodFill(2 / 9.0, 4 / 9.0);
        coloring.floodFill(6 / 9.0, 4 / 9.0);
        assertEquals(Color.BLUE, bitmap.getPixel(6, 4));
        assertEquals(Color.BLACK, bitmap.getPixel(4, 4));
        // The first revert undoes the newest fill, the right one, and leaves the left side blue.
        coloring.revert();
        assertEquals(Color.WHITE, bitmap.getPixel(6, 4));
        assertEquals(Color.BLUE, bitmap.getPixel(2, 4));
        // The second revert undoes the left blue fill, bringing back red.
        coloring.revert();
        assertEquals(Color.RED, bitmap.getPixel(2, 4));
        coloring.setPaintColor(Color.BLACK);
        // Pure black is not kept as the paint colour; the expected value is one more, 0xff000001.
        assertEquals(Color.BLACK + 1, coloring.getPaintColor());
    }
}
