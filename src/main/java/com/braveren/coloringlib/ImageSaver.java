/*
 * Builds a file path from a directory under the app's private storage and a file name, both set
 * through chained setters and defaulting to "images" and "image.png". save writes a PNG to that
 * file and load reads it back. Context.getDir creates the directory if it is missing.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Saves and loads PNG bitmaps in a directory of the app's private storage.
public class ImageSaver {

    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.png";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public void save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(getFile())) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    public Bitmap load() {
        File file = getFile();
        // Returns null when nothing has been saved under this name.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private File getFile() {
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }
}
