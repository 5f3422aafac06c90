/*
 * Checks the application's startup through the log lines of its region proxies. It covers which
 * proxy tiny_api.ini's SDK_Area selects, that attachBaseContext, onCreate and setLogSwitch reach
 * that proxy in this order, and where the debug switch is read from. start() feeds a config
 * through a mocked AssetManager and makes a fresh TNApp's two startup calls by hand.
 */
package com.fennotix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;

import com.fennotix.sdk.framework.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TNAppTest {
    /** What the region proxies logged, as "tag: message". */
    private static List<String> proxyLog() {
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("TNAppProxy")) {
                log.add(item.tag + ": " + item.msg);
            }
        }
        return log;
    }

    /** Starts a new TNApp as Android does, with config as its tiny_api.ini; returns the proxy's log. */
    private static List<String> start(String config) throws Exception {
        final AssetManager assets = mock(AssetManager.class);
        // The one stream instance is returned on every open of this path, so it can be read
        // through only once; any other path gives the mock's default null.
        doReturn(new ByteArrayInputStream(config.getBytes())).when(assets).open("tiny/tiny_api.ini");
        // Clearing the log makes entries 0 to 2 of the result the attach, onCreate and
        // setLogSwitch lines of this app alone.
        ShadowLog.reset();
        TNApp app = new TNApp();
        app.attachBaseContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        app.onCreate();
        return proxyLog();
    }

    @Test
    public void appStartHandsTheShippedAreaProxyEachCall() {
        // Robolectric already started the manifest's application before this test, so its proxy
        // lines are in the log without start().
        TNApp app = (TNApp) RuntimeEnvironment.getApplication();
        List<String> log = proxyLog();
        assertEquals(3, log.size());
        // Only the prefix is compared, since the context's text ends in an instance hash.
        assertTrue(log.get(0).startsWith("TNAppProxy.inland: inland attachBaseContext: android.app.ContextImpl"));
        assertEquals("TNAppProxy.inland: inland onCreate: " + app, log.get(1));
        assertEquals("TNAppProxy.inland: inland setLogSwitch: false", log.get(2));
        assertSame(app, Utils.getContext());
    }

    @Test
    public void onlyAreaUsLoadsTheOverseaProxy() throws Exception {
        // Only "us" picks the oversea proxy; "tw" and the unknown "xx" both give inland, and
        // Debug_Switch=1 turns setLogSwitch on.
        assertEquals("TNAppProxy.oversea: oversea setLogSwitch: false", start("SDK_Area=us").get(2));
        assertEquals("TNAppProxy.inland: inland setLogSwitch: false", start("SDK_Area=tw").get(2));
        assertEquals("TNAppProxy.inland: inland setLogSwitch: true", start("SDK_Area=xx\nDebug_Switch=1").get(2));
    }

    @Test
    public void debugSwitchComesFromTheSdCardFileOrTheConfig() throws Exception {
        File ini = new File(Environment.getExternalStorageDirectory(), "TN_Debug.ini");
        write(ini, "debugSwitch=1");
        // Robolectric's external storage starts unmounted, so the file is ignored until the state
        // is set to mounted.
        assertFalse(TNApp.getDebugConfig()); // SD card not mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(TNApp.getDebugConfig());
        write(ini, "other=1");
        assertFalse(TNApp.getDebugConfig());
        ini.delete();
        assertFalse(TNApp.getDebugConfig());
        // With no file, the answer falls back to the Debug_Switch of the config this start loaded.
        start("Debug_Switch=1");
        assertTrue(TNApp.getDebugConfig());
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
