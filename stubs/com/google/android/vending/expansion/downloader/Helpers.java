package com.google.android.vending.expansion.downloader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Google Play expansion downloader library's Helpers: where the expansion (OBB)
 * files of this app are kept, and whether they can be read or written.
 */
public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
    }

    public static boolean doesFileExist(Context c, String fileName) {
        // Checks existence only; the library's doesFileExist also takes an expected size and
        // checks it.
        return new File(generateSaveFileName(c, fileName)).exists();
    }

    public static boolean canWriteOBBFile(Context c) {
        return granted(c, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** 0: present and readable, 1: missing, 2: present but the read permission is not granted. */
    public static int getFileStatus(Context c, String fileName) {
        if (!doesFileExist(c, fileName)) {
            return 1;
        }
        return granted(c, Manifest.permission.READ_EXTERNAL_STORAGE) ? 0 : 2;
    }

    private static boolean granted(Context c, String permission) {
        return c.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
