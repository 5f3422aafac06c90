/*
 * Drives the expansion-file (OBB) check that runs while the game activity starts, and judges each
 * case by what it logs. That is an error under UMainActivity and the AppSetting.OnObbCheck message
 * that reaches Unity: SUCCESS after a pass, the form of fail() after an error. start() puts a
 * config in place of assets/tiny/tiny_obb.ini and builds GameAct. Each test first arranges files,
 * grants, dialog clicks, the download service or a local HTTP server in the order the check meets
 * them, then reads outcome().
 */
package com.fennotix.sdk.obbloader;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.fennotix.cellwarplugin.CellWarMainAct;
import com.fennotix.sdk.framework.permission.PermissionUtils.PermissionActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TObbCheckerTest {
    /**
     * Main_Version 3 makes the expected file main.3.<package>.obb, which mainName spells out;
     * leaving out GP_Public_Key is a config error.
     */
    private static final String MAIN = "Main_Version=3\nGP_Public_Key=KEY\n";
    private static final String SUCCESS = "AppSetting.OnObbCheck(10601)";
    /**
     * This field is static because Robolectric constructs GameAct itself and can pass it nothing;
     * start() sets it before each build.
     */
    private static String ini;
    private final Application app = RuntimeEnvironment.getApplication();
    private final String mainName = "main.3." + app.getPackageName() + ".obb";
    private final File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());

    /** The game's activity with ini as its assets/tiny/tiny_obb.ini. */
    public static class GameAct extends CellWarMainAct {
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                // Built once per activity. delegatesTo sends every other asset read to the real
                // assets, so only the ini is replaced. The same stream comes back on each open, so
                // it reads through once.
                assets = mock(AssetManager.class, delegatesTo(super.getAssets()));
                try {
                    doReturn(new ByteArrayInputStream(ini.getBytes())).when(assets).open("tiny/tiny_obb.ini");
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
            return assets;
        }
    }

    private GameAct start(String config) {
        ini = config;
        ShadowLog.reset();
        // setup() runs create through resume, and the tests read outcome() straight after, so the
        // check's synchronous steps have logged by the time this returns.
        return Robolectric.buildActivity(GameAct.class).setup().get();
    }

    /** The logged error and the result that reached Unity, "" when none came. */
    private static String outcome() {
        String outcome = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Joins the matches in log order with " | ". An error followed by the failure result
            // gives "obb check failed: X | AppSetting.OnObbCheck(10602)", which is exactly
            // fail(X).
            if (item.tag.equals("UMainActivity") || item.msg.startsWith("AppSetting.OnObbCheck")) {
                outcome += (outcome.isEmpty() ? "" : " | ") + item.msg;
            }
        }
        return outcome;
    }

    private static String fail(String error) {
        return "obb check failed: " + error + " | AppSetting.OnObbCheck(10602)";
    }

    private String text(String name) {
        // Looks a string resource up by its name. An unknown name gives id 0, for which getString
        // throws Resources.NotFoundException.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Checks the open dialog's message, then presses its button (0: none), as a person would. */
    private static void click(String message, int button) {
        // This is the last dialog created, whether still shown or not.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        if (button != 0) {
            dialog.getButton(button).performClick();
            // Runs what the click posted to the main looper, so the next step sees how the dialog
            // reacted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The permission activity that request() started, after it asked the system for READ and WRITE. */
    private PermissionActivity asked() {
        // The oldest unread activity start, so this fails if anything else was started before the
        // request.
        Intent intent = shadowOf(app).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        return activity;
    }

    private static void answer(PermissionActivity activity) {
        // The arrays are empty, so what follows depends on the grants in place at this call. With
        // the grants given beforehand the check passes; without them it goes on to the settings
        // dialog.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
    }

    /** Writes an OBB zip of one stored entry; corrupt changes its bytes after the CRC was taken. */
    private void obb(String name, boolean corrupt) throws IOException {
        byte[] data = "cell war data".getBytes();
        CRC32 crc = new CRC32();
        crc.update(data);
        ZipEntry entry = new ZipEntry("data.txt");
        // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream throws
        // ZipException.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(entry);
            zip.write(data);
        }
        obbDir.mkdirs();
        // ISO-8859-1 maps each byte to one char and back, so the replace changes only the stored
        // data, "r" to "x". The recorded size and CRC stay as they were, so the zip still opens
        // but its data no longer matches.
        Files.write(new File(obbDir, name).toPath(), corrupt ? new String(bytes.toByteArray(), "ISO-8859-1")
                .replace("cell war", "cell wax").getBytes("ISO-8859-1") : bytes.toByteArray());
    }

    @Test
    public void configErrorsAreReportedBeforeAnyCheck() {
        start("GP_Public_Key=KEY");
        assertEquals("", outcome());
        // Each bad config fails on the ini before any file is looked up or any permission is
        // asked; without Main_Version nothing at all is reported.
        start("Main_Version=three\nGP_Public_Key=KEY");
        assertEquals(fail("obb version config error. please check assets/tiny/tiny_obb.ini file."), outcome());
        start("Main_Version=3");
        assertEquals(fail("public key config error. please check assets/tiny/tiny_obb.ini file."), outcome());
        start(MAIN + "OBB_Debug_Ev=1");
        assertEquals(fail("main obb url is null in debug ev. please check assets/tiny/tiny_obb.ini file."), outcome());
    }

    @Test
    public void readableFilesAreCrcCheckedAndCached() throws Exception {
        // Both grants come first, so the file counts as present and readable and no permission
        // activity starts.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        obb(mainName, false);
        start(MAIN);
        assertEquals(SUCCESS, outcome());
        SharedPreferences cache = app.getSharedPreferences("tn_obb_loader", 0);
        // A pass caches true under the file's name in the tn_obb_loader preferences.
        assertTrue(cache.getBoolean(mainName, false));
        obb(mainName, true);
        start(MAIN); // cached: not read again
        assertEquals(SUCCESS, outcome());
        // With the cache cleared, the corrupt file is read again and fails its CRC.
        cache.edit().clear().commit();
        start(MAIN);
        assertEquals(fail("verify obb error."), outcome());
    }

    @Test
    public void unreadableFilesAskForStorageAndAreValidatedOnceGranted() throws Exception {
        obb(mainName, false);
        // The file exists but read is not granted, so the check asks and reports nothing until the
        // answer.
        start(MAIN);
        PermissionActivity permission = asked();
        assertEquals("", outcome());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        answer(permission);
        assertEquals(SUCCESS, outcome());
    }

    @Test
    public void deniedForGoodOpensSettingsAndTheCheckRerunsOnReturn() throws Exception {
        // With no file and no grants, the denial brings the settings dialog. Its positive button
        // opens the app's details settings, with request code 151.
        GameAct game = start(MAIN);
        answer(asked());
        click(text("tn_obb_permission_to_setting"), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(151, settings.requestCode);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        obb(mainName, false);
        // A return with result code 0 is enough to rerun the check, which now finds the file
        // granted and readable.
        shadowOf(game).receiveResult(settings.intent, 0, null);
        assertEquals(SUCCESS, outcome());
    }

    @Test
    public void rationaleAsksAgainThenADenialCanEndTheCheck() {
        // With a rationale due for WRITE, the first permission activity shows the rationale dialog
        // instead of asking. Its positive button leads to the request that asked() picks up.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        start(MAIN);
        Intent first = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(PermissionActivity.class, first).setup();
        click(text("tn_obb_permission_rationale_message"), AlertDialog.BUTTON_POSITIVE);
        answer(asked());
        click(text("tn_obb_permission_to_setting"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(fail("not permission!"), outcome());
    }

    @Test
    public void playDownloadEndsInTheUnlicensedFailure() {
        // Only write is granted and no file exists, so the check goes to the Play download: a
        // TObbDownloadView dialog shows and the download service is started.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        start(MAIN);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TObbDownloadView);
        Intent service = shadowOf(app).getNextStartedService();
        // The service here always reports the unlicensed state to its clients, and the check turns
        // that into this failure.
        Robolectric.buildService(TObbDownloaderService.class, service).create().startCommand(0, 1);
        assertEquals(fail(text("tn_obb_download_unlicensed")), outcome());
    }

    /** Runs the debug download of config against a local server; returns the check's outcome. */
    private String debugDownload(String config) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestURI().getPath().getBytes();
                // The body echoes the request path, and paths longer than 4 bytes get 200. So
                // "/main.bin" (9 bytes) is served, while "/x" (2 bytes) gets 404.
                exchange.sendResponseHeaders(body.length > 4 ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // "URL/" becomes the server's base address; a value without it, such as "nowhere", is
            // used as given.
            start(MAIN + "OBB_Debug_Ev=1\n" + config.replace("URL/", "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            // Polls for up to 500 rounds of 10 ms, about 5 s, while the debug download dialog is
            // the latest and nothing is reported. Each round runs what the download posted to the
            // main looper.
            for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof TObbTestDownloadView && outcome().isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return outcome();
        } finally {
            // Stops at once, even when an assertion failed, which frees the port.
            server.stop(0);
        }
    }

    @Test
    public void debugDownloadFetchesMainAndPatchThenOffersTheRestart() throws Exception {
        // Success reports nothing here: both files are written and a restart tips dialog shows
        // instead. Path_Version=2 names the patch file patch.2.<package>.obb, and each file holds
        // its echoed request path.
        assertEquals("", debugDownload("Path_Version=2\nDebug_Main_URL=URL/main.bin\nDebug_Path_URL=URL/patch.bin"));
        assertEquals("/main.bin", new String(Files.readAllBytes(new File(obbDir, mainName).toPath())));
        assertEquals("/patch.bin", new String(Files.readAllBytes(new File(obbDir, "patch.2." + app.getPackageName() + ".obb").toPath())));
        click(text("tn_obb_restart_tips"), 0); // confirming it would end this JVM
    }

    @Test
    public void debugDownloadErrorsReachTheCheck() throws Exception {
        // "/x" is too short for the server and gets 404; "nowhere" has no scheme, so the URL fails
        // to parse with "no protocol".
        assertEquals(fail("download " + mainName + " failed: HTTP 404"), debugDownload("Debug_Main_URL=URL/x"));
        assertEquals(fail("no protocol: nowhere"), debugDownload("Debug_Main_URL=nowhere"));
    }
}
