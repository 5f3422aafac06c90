/*
 * Prepares the framework: it stores the application that Utils.getContext hands to the permission,
 * preferences and other helpers, so it must run before any of them is used, then logs the debug
 * flag.
 */
package com.fennotix.sdk.framework;

import android.app.Application;
import android.util.Log;

import com.fennotix.sdk.framework.utils.Utils;

public class TNFramework {
    /**
     * 框架初始化: the framework's helpers use this application as their context from now on.
     */
    public static void globalReady(Application app, boolean debug) {
        Utils.init(app);
        Log.i("TNFramework", "globalReady, debug: " + debug);
    }
}
