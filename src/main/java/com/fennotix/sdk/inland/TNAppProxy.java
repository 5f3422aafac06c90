/*
 * Receives the application's lifecycle calls and the log switch for one region and writes each one
 * to the log. The public no-argument constructor fixes the region as inland and is the one a
 * reflective newInstance uses; subclasses pass their own region through the protected constructor.
 */
package com.fennotix.sdk.inland;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * 大陆版入口. TNApp loads it by reflection and hands it the application's calls. The region's
 * services behind it (login, pay, push) are sign-in and billing services that are not part of this
 * code: it logs each call it gets, with the value, under its own tag.
 */
public class TNAppProxy {
    private final String region;

    public TNAppProxy() {
        this("inland");
    }

    protected TNAppProxy(String region) {
        this.region = region;
    }

    public void attachBaseContext(Context base) {
        log("attachBaseContext", base);
    }

    public void onCreate(Application app) {
        log("onCreate", app);
    }

    public void setLogSwitch(boolean on) {
        log("setLogSwitch", on);
    }

    private void log(String call, Object value) {
        // Example: onCreate on the oversea subclass logs under the tag TNAppProxy.oversea the text
        // "oversea onCreate: " followed by the application's toString.
        Log.i("TNAppProxy." + region, region + " " + call + ": " + value);
    }
}
