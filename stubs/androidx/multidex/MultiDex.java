package androidx.multidex;

import android.content.Context;

/**
 * Stand-in for androidx MultiDex, which Maven Central does not serve: this build has one class
 * path, so there are no secondary dex files to load.
 */
public class MultiDex {
    public static void install(Context context) {
    }
}
