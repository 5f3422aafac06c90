/*
 * Reads and writes boolean flags in a private preferences file named at construction; getInstance
 * makes a new small holder on every call, and each one resolves the file through the application
 * context.
 */
package com.fennotix.sdk.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file by name. The preferences are looked up at each call, so an instance may be
 * made before the framework is ready.
 */
public final class SPUtils {
    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return preferences().getBoolean(key, false);
    }

    public void put(String key, boolean value) {
        // apply writes to disk in the background, while reads see the new value at once.
        preferences().edit().putBoolean(key, value).apply();
    }

    private SharedPreferences preferences() {
        return Utils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
