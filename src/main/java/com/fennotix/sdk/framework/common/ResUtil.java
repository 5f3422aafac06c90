/*
 * Finds a string resource's id by its name in the app's own package; getIdentifier yields 0 when
 * no such resource exists.
 */
package com.fennotix.sdk.framework.common;

import android.content.Context;

public class ResUtil {
    public static int getStringID(String name, Context context) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
