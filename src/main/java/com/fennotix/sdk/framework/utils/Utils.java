/*
 * Holds the application given by TNFramework.globalReady and hands it out as the context for
 * framework helpers; getContext returns null until init runs.
 */
package com.fennotix.sdk.framework.utils;

import android.app.Application;
import android.content.Context;

public final class Utils {
    private static Application sApplication;

    public static void init(Application app) {
        sApplication = app;
    }

    public static Context getContext() {
        return sApplication;
    }
}
