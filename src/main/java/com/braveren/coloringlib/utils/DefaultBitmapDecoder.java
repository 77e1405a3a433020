/*
 * Two static helpers: one logs heap use and one decodes a drawable resource into a bitmap.
 */
package com.braveren.coloringlib.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class DefaultBitmapDecoder {

    public static void logMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is total minus free, shown in KB against the heap maximum.
        Log.i("DefaultBitmapDecoder", "used memory " + (runtime.totalMemory() - runtime.freeMemory()) / 1024
                + " KB of " + runtime.maxMemory() / 1024 + " KB");
    }

    // Decodes a drawable as a mutable ARGB_8888 bitmap, scaled to the layout when one is set.
    public static Bitmap createBitmap(Resources res, int id, boolean layoutSet, int layoutWidth, int layoutHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable so the bitmap can be painted on.
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(res, id, options);
        if (layoutSet) {
            // Stretches to exactly the layout size without keeping the aspect ratio, and without
            // filtering, so pixels are copied rather than blended.
            bitmap = Bitmap.createScaledBitmap(bitmap, layoutWidth, layoutHeight, false);
        }
        return bitmap;
    }
}
