/*
 * Checks that the expansion (OBB) archives named in an assets ini config are present, readable and
 * intact, and reports the outcome through a Callback. startObbCheck builds a checker and runs
 * initConfig, which parses versions and the public key, builds obbFiles and the cache key
 * toCheckObbName, then calls doCheckObb. doCheckObb skips all work when a cached success flag
 * exists; otherwise it requests storage permission as needed and either opens a download dialog or
 * CRC-validates every archive entry. A finished download relaunches the app, and the host activity
 * must forward onActivityResult, onResume and onStop to the handleAct methods.
 */
package com.fennotix.sdk.obbloader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.fennotix.sdk.framework.common.ResUtil;
import com.fennotix.sdk.framework.common.TUtils;
import com.fennotix.sdk.framework.permission.PermissionUtils;
import com.fennotix.sdk.framework.utils.SPUtils;
import com.fennotix.sdk.framework.utils.Utils;
import com.fennotix.sdk.framework.view.common.TNConfirmDialog;
import com.fennotix.sdk.framework.view.common.TNTipsDialog;
import com.fennotix.sdk.framework.view.common.TNViewUtils;
import com.fennotix.sdk.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.fennotix.sdk.framework.view.dialog.ZoomExit.ZoomOutExit;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;

/**
 * obb 包管理类
 */

public class TObbChecker {

    private static final String LOG_TAG = "obb_loader";
    private static final String OBB_SP_FILE = "tn_obb_loader";
    /**
     * Preferences store holding a true flag under toCheckObbName once validation passes; a new
     * file version changes the key, so the full check runs again.
     */
    private static final SPUtils SP_UTILS = SPUtils.getInstance(OBB_SP_FILE);
    /**
     * Path is relative to the assets folder and is built with the platform separator, giving
     * tiny/tiny_obb.ini on Android.
     */
    private static final String CONFIG_FILE_NAME = "tiny" + File.separator + "tiny_obb.ini";
    /**
     * Request code for the app settings screen after a write-permission denial; handleActOnResult
     * matches it and re-runs doCheckObb.
     */
    private static final int OBB_WRITE_STORAGE_SETTING = 151;
    private static final int OBB_READ_STORAGE_SETTING = 152;
    /**
     * Kept across calls so that a second startDownloadObb while this dialog is showing does
     * nothing.
     */
    private TObbDownloadView obbDownloadView;
    TObbTestDownloadView testDownloadView = null;

    private Activity mainActivity;
    private Callback checkCallback;
    /**
     * Stays null unless initConfig accepts the config; main archive at index 0, patch at index 1
     * when present.
     */
    private TObbFile[] obbFiles = null;
    /**
     * Set once the write rationale dialog has been shown, so a later denial routes to the settings
     * dialog instead of asking again.
     */
    private boolean showWriteRationale = false;
    private boolean showReadRationale = false;
    /**
     * Concatenated expected file names of every configured archive, with no separator, used as the
     * preferences key for the cached success flag.
     */
    private String toCheckObbName = "";

    //for obb download debug
    private boolean isDebugEv = false;
    /**
     * Debug versions stay 0 unless both the debug URL key and the matching version entry exist.
     */
    private int debugMainObbVersion = 0;
    private String debugMainObbUrl = "";
    private int debugPatchObbVersion = 0;
    private String debugPatchObbUrl = "";

    /**
     * Instances come only from startObbCheck, which also starts the check.
     */
    private TObbChecker() {
    }

    /**
     * Returns null only when both arguments are null; otherwise parsing and the first check run
     * inside this call, so the callback can fire before the checker is returned.
     */
    public static TObbChecker startObbCheck(Activity act, Callback callback) {
        if (act == null && callback == null) {
            return null;
        }

        TObbChecker checker = new TObbChecker();
        checker.mainActivity = act;
        checker.checkCallback = callback;
        checker.initConfig();

        return checker;
    }

    /**
     * A missing or unreadable config is treated as needing no expansion files and reports success
     * immediately.
     */
    private void initConfig() {
        Properties iniProperties = TUtils.readAssetsConfig(mainActivity, CONFIG_FILE_NAME);
        if (iniProperties == null) {
            if (checkCallback != null) {
                checkCallback.onLoadSuccess();
            }

            return;
        }

        // May be null here; it is only checked after obbFiles is built, so version errors are
        // reported first.
        String publicKey = iniProperties.getProperty("GP_Public_Key");
        // With neither version key present the method returns without invoking any callback.
        if (!iniProperties.containsKey("Main_Version") && !iniProperties.containsKey("Path_Version")) {
            return;
        }

        TObbFile mainObbFile = null;
        TObbFile patchObbFile = null;

        if (iniProperties.containsKey("Main_Version")) {
            try {
                // A non-numeric version leaves mainObbFile null, which ends in the version config
                // error below.
                mainObbFile = new TObbFile(true, Integer.parseInt(iniProperties.getProperty("Main_Version")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (iniProperties.containsKey("Path_Version")) {
            try {
                patchObbFile = new TObbFile(false, Integer.parseInt(iniProperties.getProperty("Path_Version")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Only main alone or main plus patch are accepted; a patch without a main archive leaves
        // obbFiles null.
        if (patchObbFile == null) {
            if (mainObbFile != null) {
                obbFiles = new TObbFile[1];
                obbFiles[0] = mainObbFile;
            }
        } else {
            if (mainObbFile != null) {
                obbFiles = new TObbFile[2];
                obbFiles[0] = mainObbFile;
                obbFiles[1] = patchObbFile;
            }
        }

        if (obbFiles == null || obbFiles.length == 0) {
            if (checkCallback != null) {
                checkCallback.onLoadFail("obb version config error. please check assets/tiny/tiny_obb.ini file.");
            }
            return;
        }

        if (TextUtils.isEmpty(publicKey)) {
            if (checkCallback != null) {
                checkCallback.onLoadFail("public key config error. please check assets/tiny/tiny_obb.ini file.");
            }
            return;
        }

        // Static field read by the downloader service, so it is set before doCheckObb can start
        // any download.
        TObbDownloaderService.BASE64_PUBLIC_KEY = publicKey;
        // Appends to the empty initial value; initConfig runs once per instance, so the key is not
        // doubled.
        for (TObbFile obbFile : obbFiles) {
            toCheckObbName += Helpers.getExpansionAPKFileName(mainActivity, obbFile.mIsMain, obbFile.mFileVersion);
        }

        // Debug mode requires Debug_Main_URL; the patch URL is optional and only used when the
        // patch version is also known.
        if (iniProperties.containsKey("OBB_Debug_Ev") && iniProperties.getProperty("OBB_Debug_Ev").equals("1")) {
            isDebugEv = true;
            if (iniProperties.containsKey("Debug_Main_URL")) {
                debugMainObbUrl = iniProperties.getProperty("Debug_Main_URL");
                if (mainObbFile != null) {
                    debugMainObbVersion = mainObbFile.mFileVersion;
                }
            }
            if (iniProperties.containsKey("Debug_Path_URL")) {
                debugPatchObbUrl = iniProperties.getProperty("Debug_Path_URL");
                if (patchObbFile != null) {
                    debugPatchObbVersion = patchObbFile.mFileVersion;
                }
            }

            if (TextUtils.isEmpty(debugMainObbUrl)) {
                if (checkCallback != null) {
                    checkCallback.onLoadFail("main obb url is null in debug ev. please check assets/tiny/tiny_obb.ini file.");
                }
                return;
            }
        }

        doCheckObb();
    }

    /**
     * Re-entered after a plain permission denial and after returning from the settings screen, so
     * each step rereads file state.
     */
    private void doCheckObb() {
        //判断是否已经加载好，如果已经确认没问题，直接回调ok
        if (SP_UTILS.getBoolean(toCheckObbName)) {
            if (checkCallback != null) {
                checkCallback.onLoadSuccess();
            }
            return;
        }

        //判断文件是否都已存在
        if (!obbFilesDelivered()) {
            // With write access the download starts directly; otherwise storage permission is
            // requested first on API 23 and later.
            if (Helpers.canWriteOBBFile(mainActivity)) {
                startDownloadObb();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The rationale dialog decides the retry: confirm calls again(true) to ask
                    // again, cancel calls again(false).
                    PermissionUtils.permission("android.permission-group.STORAGE")
                            .rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    showWriteRationale = true;
                                    TNViewUtils.showConfirmDialog(mainActivity, Utils.getContext().getString(
                                            ResUtil.getStringID("tn_obb_permission_rationale_message", mainActivity)
                                    ), true, new TNConfirmDialog.ConfirmCallback() {
                                        @Override
                                        public void onCancel() {
                                            shouldRequest.again(false);
                                        }

                                        @Override
                                        public void onConfirm() {
                                            shouldRequest.again(true);
                                        }
                                    });
                                }
                            })
                            .callback(new PermissionUtils.FullCallback() {
                                @Override
                                public void onGranted(List<String> permissionsGranted) {
                                    startDownloadObb();
                                }

                                @Override
                                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    // A permanent denial, or any denial after the rationale was
                                    // shown, leads to the settings dialog; a first plain denial
                                    // re-runs doCheckObb, which asks again.
                                    if (!permissionsDeniedForever.isEmpty() || showWriteRationale) {
                                        showOpenAppSettingDialog(OBB_WRITE_STORAGE_SETTING);
                                    } else {
                                        doCheckObb();
                                    }
                                }
                            }).request();
                }
            }

        } else {
            // Files exist but at least one reports an unreadable status, so read access is
            // requested before validating.
            if (!obbFilesReadable()) {
                Log.e(LOG_TAG, "Cannot read Obb File.  Permission Perhaps?");
                PermissionUtils.permission("android.permission-group.STORAGE")
                        .rationale(new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                showReadRationale = true;
                                TNViewUtils.showConfirmDialog(mainActivity, Utils.getContext().getString(
                                        ResUtil.getStringID("tn_obb_permission_rationale_message", mainActivity)
                                ), true, new TNConfirmDialog.ConfirmCallback() {
                                    @Override
                                    public void onCancel() {
                                        shouldRequest.again(false);
                                    }

                                    @Override
                                    public void onConfirm() {
                                        shouldRequest.again(true);
                                    }
                                });
                            }
                        })
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted) {
                                // The success flag is saved only after a full CRC pass, so a
                                // failed validation is retried on the next launch.
                                if (validateObbFiles()) {
                                    if (checkCallback != null) {
                                        checkCallback.onLoadSuccess();
                                    }
                                    SP_UTILS.put(toCheckObbName, true);
                                } else {
                                    if (checkCallback != null) {
                                        checkCallback.onLoadFail("verify obb error.");
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                if (!permissionsDeniedForever.isEmpty() || showReadRationale) {
                                    showOpenAppSettingDialog(OBB_READ_STORAGE_SETTING);
                                } else {
                                    doCheckObb();
                                }
                            }
                        }).request();
            } else {
                // Validation runs on the calling thread and reads every entry in full, so its time
                // grows with archive size.
                if (validateObbFiles()) {
                    if (checkCallback != null) {
                        checkCallback.onLoadSuccess();
                    }
                    SP_UTILS.put(toCheckObbName, true);
                } else {
                    if (checkCallback != null) {
                        checkCallback.onLoadFail("verify obb error.");
                    }
                }
            }
        }
    }

    /**
     * Success shows the restart prompt instead of calling onLoadSuccess, since the downloaded
     * files are checked again after the process restarts.
     */
    private TObbDownloadView.DownloadCallback downloadCallback = new TObbDownloadView.DownloadCallback() {
        @Override
        public void onSuccess() {
            restartApplication();
        }

        @Override
        public void onFail(String msg) {
            if(checkCallback!=null){
                checkCallback.onLoadFail(msg);
            }
        }
    };

    private void startDownloadObb() {
        if (!isDebugEv) {
            // Prevents stacking a second download dialog over one already showing.
            if (obbDownloadView != null && obbDownloadView.isShowing()) {
                return;
            }

            obbDownloadView = null;
            obbDownloadView = new TObbDownloadView(mainActivity, downloadCallback)
                    .showAnim(new BounceBottomEnter())
                    .dismissAnim(new ZoomOutExit())
                    .dimEnabled(true);
            obbDownloadView.show();
        } else {
            // The patch is included only with a nonempty URL and a nonzero version; an earlier
            // test view is dismissed before a new one is created.
            if (!TextUtils.isEmpty(debugPatchObbUrl) && debugPatchObbVersion != 0) {
                if (testDownloadView != null) {
                    if (testDownloadView.isShowing()) {
                        testDownloadView.dismiss();
                    }

                    testDownloadView = null;
                }
                testDownloadView = new TObbTestDownloadView(mainActivity,
                        debugMainObbUrl, debugMainObbVersion,
                        debugPatchObbUrl, debugPatchObbVersion,
                        new TObbTestDownloadView.DownloadViewCallback() {
                            @Override
                            public void onSuccess() {
                                restartApplication();
                            }

                            @Override
                            public void onFail(String msg) {
                                if(checkCallback!=null){
                                    checkCallback.onLoadFail(msg);
                                }
                            }
                        }).showAnim(new BounceBottomEnter())
                        .dismissAnim(new ZoomOutExit())
                        .dimEnabled(true);
                testDownloadView.show();
            } else {
                // Main-only debug download, used when the patch URL or patch version is missing.
                if (testDownloadView != null) {
                    if (testDownloadView.isShowing()) {
                        testDownloadView.dismiss();
                    }

                    testDownloadView = null;
                }
                testDownloadView = new TObbTestDownloadView(mainActivity, debugMainObbUrl, debugMainObbVersion,
                        new TObbTestDownloadView.DownloadViewCallback() {
                            @Override
                            public void onSuccess() {
                                restartApplication();
                            }

                            @Override
                            public void onFail(String msg) {
                                if(checkCallback!=null){
                                    checkCallback.onLoadFail(msg);
                                }
                            }
                        }).showAnim(new BounceBottomEnter())
                        .dismissAnim(new ZoomOutExit())
                        .dimEnabled(true);
                testDownloadView.show();
            }
        }
    }

    /**
     * For each archive: confirm it exists, resolve its full path, open it as a zip, stream every
     * entry that has a CRC through CRC32 and compare; the first missing file, mismatch or
     * IOException returns false.
     */
    private boolean validateObbFiles() {
        for (TObbFile obbFile : obbFiles) {
            String fileName = Helpers.getExpansionAPKFileName(mainActivity, obbFile.mIsMain, obbFile.mFileVersion);
            if (!Helpers.doesFileExist(mainActivity, fileName)) {
                return false;
            }

            fileName = Helpers.generateSaveFileName(mainActivity, fileName);
            // Allocated once per archive and reused for every entry in it.
            int BUFFER_SIZE = 0x40000;// 256K
            byte[] buffer = new byte[BUFFER_SIZE];

            try {
                ZipResourceFile zrf = new ZipResourceFile(fileName);
                ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();

                /*
                 * First calculate the total compressed length
                 */
                long totalCompressedLength = 0;
                for (ZipResourceFile.ZipEntryRO entry : entries) {
                    totalCompressedLength += entry.mCompressedLength;
                }
                for (ZipResourceFile.ZipEntryRO entry : entries) {
                    // Entries whose CRC field is -1 are skipped rather than failed.
                    if (-1 != entry.mCRC32) {
                        long length = entry.mUncompressedLength;
                        CRC32 crc = new CRC32();
                        DataInputStream dis = null;
                        try {
                            dis = new DataInputStream(zrf.getInputStream(entry.mFileName));
                            long startTime = SystemClock.uptimeMillis();
                            while (length > 0) {
                                // Reads the smaller of the remaining length and the buffer size; a
                                // 614400-byte entry is read as 262144, 262144, then 90112 bytes.
                                int seek = (int) (length > buffer.length ? buffer.length : length);
                                // If the stream ends before the recorded uncompressed length,
                                // readFully throws EOFException, an IOException caught below, and
                                // validation fails.
                                dis.readFully(buffer, 0, seek);
                                crc.update(buffer, 0, seek);
                                length -= seek;
                            }
                            // CRC32.getValue returns the unsigned 32-bit checksum as a long, so it
                            // compares directly with the stored long value.
                            if (crc.getValue() != entry.mCRC32) {
                                Log.e(LOG_TAG,
                                        "CRC does not match for entry: "
                                                + entry.mFileName);
                                Log.e(LOG_TAG, "In file: " + entry.getZipFileName());
                                return false;
                            }
                        } finally {
                            // Closing in finally also runs on the early return after a mismatch.
                            if (null != dis) {
                                dis.close();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "validateObbFiles exception --> " + e.toString());
                return false;
            }

        }

        return true;
    }

    /**
     * 检查obb文件是否存在
     *
     * @return true，obb 文件均存在； false，obb文件有一个不存在
     */
    private boolean obbFilesDelivered() {
        for (TObbFile obbFile : obbFiles) {
            // Uses the same name derivation as toCheckObbName, so existence and the cache key
            // refer to the same files.
            String fileName = Helpers.getExpansionAPKFileName(mainActivity, obbFile.mIsMain, obbFile.mFileVersion);
            if (!Helpers.doesFileExist(mainActivity, fileName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查obb文件是否可读
     *
     * @return true，obb 可读；false，obb不可读
     */
    private boolean obbFilesReadable() {
        for (TObbFile obbFile : obbFiles) {
            String fileName = Helpers.getExpansionAPKFileName(mainActivity, obbFile.mIsMain, obbFile.mFileVersion);
            // A status of 2 from any one archive marks the whole set unreadable.
            if (Helpers.getFileStatus(mainActivity, fileName) == 2) {
                return false;
            }
        }

        return true;
    }

    /**
     * type is the request code given to the settings screen so handleActOnResult can resume the
     * check; cancel ends the flow with a failure callback.
     */
    private void showOpenAppSettingDialog(final int type) {
        TNViewUtils.showConfirmDialog(mainActivity, Utils.getContext().getString(ResUtil.getStringID("tn_obb_permission_to_setting", Utils.getContext())), true,
                new TNConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                        if(checkCallback!=null){
                            checkCallback.onLoadFail("not permission!");
                        }
                    }

                    @Override
                    public void onConfirm() {
                        PermissionUtils.launchAppDetailsSettings(mainActivity, type);
                    }
                });
    }

    /**
     * 处理 startActivityForResult 的回调
     */
    public void handleActOnResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the activity can forward every result here.
        switch (requestCode) {
            case OBB_WRITE_STORAGE_SETTING:
                doCheckObb();
                break;
            case OBB_READ_STORAGE_SETTING:
                doCheckObb();
                break;
        }
    }

    /**
     * 供 activity#onResume调用
     */
    public void handleActOnResume() {
        // Only the regular download view receives lifecycle calls, and only while it is showing.
        if (obbDownloadView != null && obbDownloadView.isShowing()) {
            obbDownloadView.proxyOnResume();
        }
    }

    /**
     * 供act调用
     */
    public void handleActOnStop() {
        if (obbDownloadView != null && obbDownloadView.isShowing()) {
            obbDownloadView.proxyOnStop();
        }
    }

    /**
     * On confirm, an alarm relaunches the same activity class 100 ms later and then the activity
     * finishes and the process is killed; the alarm must be set before killProcess or nothing
     * would restart the app.
     */
    private void restartApplication() {
        TNViewUtils.showTipsConfirm(mainActivity, mainActivity.getString(ResUtil.getStringID("tn_obb_restart_tips", mainActivity)),
                new TNTipsDialog.TipsConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(mainActivity, mainActivity.getClass());
                        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                        // request code, so repeated restarts leave one relaunch.
                        PendingIntent restartIntent = PendingIntent.getActivity(mainActivity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
                        mainActivity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
    }

    /**
     * onLoadSuccess can arrive without any file check when the config is missing or the cached
     * flag is set; onLoadFail carries a readable reason.
     */
    public interface Callback {
        public void onLoadSuccess();

        public void onLoadFail(String error);
    }

}
