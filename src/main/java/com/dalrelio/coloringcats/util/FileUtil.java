package com.dalrelio.coloringcats.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 456;
    // true once writing is allowed
    private static boolean permissionWriteGranted;

    public static boolean isPermissionWriteGranted() {
        return permissionWriteGranted;
    }

    public static void setPermissionWriteGranted(boolean permissionWriteGranted) {
        FileUtil.permissionWriteGranted = permissionWriteGranted;
    }

    // true when writing is allowed; else asks for it, and the activity's onRequestPermissionsResult answers
    public static boolean checkPermissionWRITE_EXTERNAL_STORAGE(Activity activity) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_WRITE_EXTERNAL_STORAGE);
        return false;
    }

    // A new JPEG file, not yet existing, in the pictures folder folderName; null when the folder can't be made.
    public static File getNewFile(Context context, String folderName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ".jpg");
        }
        return file;
    }
}
