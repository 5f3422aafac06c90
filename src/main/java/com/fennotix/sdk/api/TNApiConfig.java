/*
 * Reads the SDK area and debug switch once, through init, from an asset properties file and hands
 * them out through the getters.
 */
package com.fennotix.sdk.api;

import android.content.Context;

import com.fennotix.sdk.framework.common.TUtils;

import java.io.File;
import java.util.Properties;

/**
 * SDK 配置: assets/tiny/tiny_api.ini (SDK_Area, Debug_Switch). A missing file or key keeps the
 * defaults "ch" and "0".
 */
public class TNApiConfig {
    private String sdkArea = TNConstants.Area.CH;
    private String debugSwitch = "0";

    public static TNApiConfig init(Context context) {
        TNApiConfig config = new TNApiConfig();
        // File.separator joins the folder and file name, so this reads tiny/tiny_api.ini under
        // assets; null comes back when that asset cannot be opened or parsed.
        Properties properties = TUtils.readAssetsConfig(context, "tiny" + File.separator + "tiny_api.ini");
        if (properties != null) {
            // Each key falls back to its field value on its own, so a file with only Debug_Switch
            // still keeps the default area.
            config.sdkArea = properties.getProperty("SDK_Area", config.sdkArea);
            config.debugSwitch = properties.getProperty("Debug_Switch", config.debugSwitch);
        }
        return config;
    }

    public String getSdkArea() {
        return sdkArea;
    }

    public String getDebugSwitch() {
        return debugSwitch;
    }
}
