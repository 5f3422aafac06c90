/*
 * Downloads expansion files over HTTP on one background thread while a dialog shows the file name
 * and percent. onStart starts the worker only once; the worker fetches the main file and then the
 * patch in order. finish posts the dismiss and the callback to the main thread through the same
 * handler that carries the progress updates, so they run after every update already queued.
 */
package com.fennotix.sdk.obbloader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennotix.sdk.framework.view.dialog.BaseDialog;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 测试环境下载: downloads the main file, and the patch file when it has a URL, from the URLs of
 * tiny_obb.ini into the OBB folder under their expansion file names, showing the progress.
 */
public class TObbTestDownloadView extends BaseDialog<TObbTestDownloadView> {
    private final String mainUrl;
    private final int mainVersion;
    private final String patchUrl;
    private final int patchVersion;
    private final DownloadViewCallback callback;
    /**
     * Bound to the main looper, so every view change and callback posted through it runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView message;
    private final ProgressBar progressBar;
    /**
     * Non-null once a download has begun; onStart runs on every show, and this keeps a second
     * thread from starting.
     */
    private Thread worker;

    public TObbTestDownloadView(Activity activity, String mainUrl, int mainVersion, DownloadViewCallback callback) {
        // No patch URL, so only the main file is fetched and the patch version of 0 is never used.
        this(activity, mainUrl, mainVersion, null, 0, callback);
    }

    public TObbTestDownloadView(Activity activity, String mainUrl, int mainVersion, String patchUrl, int patchVersion,
                                DownloadViewCallback callback) {
        super(activity);
        this.mainUrl = mainUrl;
        this.mainVersion = mainVersion;
        this.patchUrl = patchUrl;
        this.patchVersion = patchVersion;
        this.callback = callback;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        message = new TextView(activity);
        message.setText(text("tn_obb_downloading"));
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(message);
        layout.addView(progressBar);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(true, mainUrl, mainVersion);
                    // Runs only after the main file succeeded; a main failure throws past it
                    // straight to the catch.
                    if (patchUrl != null) {
                        download(false, patchUrl, patchVersion);
                    }
                    finish(null);
                } catch (IOException e) {
                    // Some IOExceptions carry no message; toString then gives at least the class
                    // name.
                    finish(e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        });
        worker.start();
    }

    /**
     * Writes to a temporary file first, so a broken download leaves no expansion file behind.
     */
    private void download(boolean isMain, String url, int version) throws IOException {
        Context context = getContext();
        // Helpers builds the expansion file name for this package, kind and version, and
        // generateSaveFileName places it in the app's OBB folder.
        final String name = Helpers.getExpansionAPKFileName(context, isMain, version);
        File file = new File(Helpers.generateSaveFileName(context, name));
        File part = new File(file.getPath() + ".part");
        // Creates the OBB folder when it is missing.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any code other than 200 fails this file, with the code in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download " + name + " failed: HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no length; progress then stays at 0 percent.
            final long total = connection.getContentLengthLong();
            long done = 0;
            int shown = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: 3,500,000 of 10,000,000 bytes gives 35; the product done * 100 is
                    // computed in long, so large files do not overflow.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a change of percent posts an update, so each file sends at most about a
                    // hundred posts to the main thread.
                    if (percent == shown) {
                        continue;
                    }
                    shown = percent;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            message.setText(name + "  " + percent + "%");
                            progressBar.setProgress(percent);
                        }
                    });
                }
            }
            // The expansion name appears only once the whole body has been written; a failed
            // rename is reported as an IOException.
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            connection.disconnect();
            // Runs on success too: after a good rename the part file is gone and delete does
            // nothing, while after a failure it removes the partial data.
            part.delete();
        }
    }

    /** On the main thread: closes the dialog, then reports success (error null) or the error. */
    private void finish(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Adds nothing to the Play download callback, so one implementation can serve both download
     * dialogs.
     */
    public interface DownloadViewCallback extends TObbDownloadView.DownloadCallback {
    }
}
