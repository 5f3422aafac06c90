/*
 * Returns the external storage root as a path ready to have a file name appended, checking the
 * mount state first so callers can test for the empty result.
 */
package com.fennotix.sdk.framework.utils;

import android.os.Environment;

import java.io.File;

public final class SDCardUtils {
    /**
     * The external storage path ending in a separator, or "" when it is not mounted.
     */
    public static String getSDCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }
}
