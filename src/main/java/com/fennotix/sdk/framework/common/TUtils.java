/*
 * Loads an asset file as Java properties for configuration readers such as TNApiConfig.
 */
package com.fennotix.sdk.framework.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TUtils {
    /**
     * 读取 assets 下的配置: the properties of the asset at path, or null when it is missing.
     */
    public static Properties readAssetsConfig(Context context, String path) {
        // try-with-resources closes the stream on success and on failure; an IOException from
        // either open or load becomes null, so callers keep their defaults.
        try (InputStream in = context.getAssets().open(path)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}
