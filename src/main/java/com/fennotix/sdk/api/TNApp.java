/*
 * Application entry that loads TNApiConfig in attachBaseContext and picks a proxy package from the
 * SDK area. It creates that package's TNAppProxy by reflection, then forwards attachBaseContext,
 * onCreate and the log switch to it. Android runs attachBaseContext before onCreate, so
 * tnApiConfig and appProxy are already set when onCreate calls getDebugConfig and the proxy.
 */
package com.fennotix.sdk.api;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.fennotix.sdk.framework.TNFramework;
import com.fennotix.sdk.framework.utils.ReflectUtils;
import com.fennotix.sdk.framework.utils.SDCardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class TNApp extends Application {
    private Object appProxy;
    /**
     * Static, so getApiConfig and getDebugConfig can reach it without an instance; it stays null
     * until attachBaseContext has run.
     */
    private static TNApiConfig tnApiConfig;

    public static TNApiConfig getApiConfig() {
        return tnApiConfig;
    }

    /**
     * A missing file, a missing debugSwitch key or a read error leaves the local switch off, and
     * then only the config's switch decides. For example, a file with debugSwitch=0 plus a config
     * switch of "1" still gives true.
     */
    public static boolean getDebugConfig() {
        String debugSwitch = "0";
        if (!TextUtils.isEmpty(SDCardUtils.getSDCardPath())) {
            File file = new File(SDCardUtils.getSDCardPath() + "TN_Debug.ini");
            FileInputStream fis = null;
            try {
                if (file.exists()) {
                    fis = new FileInputStream(file);
                    Properties pro = new Properties();
                    pro.load(fis);
                    debugSwitch = pro.getProperty("debugSwitch");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 本地调试模式开启 或者 服务端调试开启 则为调试模式
        return ("1".equals(debugSwitch)) || (tnApiConfig.getDebugSwitch().equals("1"));
    }

    public void onCreate() {
        super.onCreate();
        TNFramework.globalReady(this, getDebugConfig());
        ReflectUtils.reflect(appProxy).method("onCreate", this);
        // getDebugConfig is evaluated again here, so the ini file is read a second time.
        ReflectUtils.reflect(appProxy).method("setLogSwitch", getDebugConfig());
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        tnApiConfig = TNApiConfig.init(this);
        // 区分大陆版本还是海外版本
        String proxyPath = TNConstants.CH_CLASS_ENTER;
        // Only US and CH are branched on. Any other area, TW included, keeps the inland package
        // assigned just above.
        if (tnApiConfig.getSdkArea().equals(TNConstants.Area.US)) {
            proxyPath = TNConstants.US_CLASS_ENTER;
            // android 5.0 以下设备使用海外代理需要用到MultiDex
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                MultiDex.install(this);
            }
        } else if (tnApiConfig.getSdkArea().equals(TNConstants.Area.CH)) {
            proxyPath = TNConstants.CH_CLASS_ENTER;
        }
        try {
            // The proxy class name is the package plus a fixed suffix, for example
            // "com.fennotix.sdk.inland.TNAppProxy".
            appProxy = ReflectUtils.reflect(Class.forName(proxyPath + ".TNAppProxy")).newInstance().get();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // This runs after the try block even when the class lookup failed.
        ReflectUtils.reflect(appProxy).method("attachBaseContext", base);
    }
}
