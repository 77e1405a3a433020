/*
 * A single helper that decodes a PNG from the app's assets.
 */
package com.dalrelio.coloringcats.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Common {

    // Loads assets/<path>.png; null when there is no such asset.
    public static Bitmap loadBitmapImageFromAsset(Context context, String path) {
        // ".png" is appended to the given path, and the stream is closed by try-with-resources.
        try (InputStream in = context.getAssets().open(path + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
