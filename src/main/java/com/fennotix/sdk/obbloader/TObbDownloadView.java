/*
 * Shows a message-only dialog while the Play expansion downloader runs. The client stub made in
 * the constructor connects to TObbDownloaderService when the dialog starts, and the service is
 * started if the files are still needed. State changes come back through onDownloadStateChanged,
 * which closes the dialog and reports to the DownloadCallback on completion or on a licensing
 * failure. The activity's resume and stop reconnect and drop the stub between those points.
 */
package com.fennotix.sdk.obbloader;

import android.app.Activity;
import android.widget.TextView;

import com.fennotix.sdk.framework.view.dialog.BaseDialog;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Downloads the expansion files from Google Play through TObbDownloaderService while it shows.
 * The activity connects and disconnects it through proxyOnResume and proxyOnStop.
 */
public class TObbDownloadView extends BaseDialog<TObbDownloadView> implements IDownloaderClient {
    private final DownloadCallback callback;
    private final IStub downloaderClientStub;

    public TObbDownloadView(Activity activity, DownloadCallback callback) {
        super(activity);
        this.callback = callback;
        TextView message = new TextView(activity);
        message.setPadding(48, 48, 48, 48);
        message.setText(text("tn_obb_downloading"));
        setContentView(message);
        // The stub forwards the service's messages to this object's IDownloaderClient methods.
        downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, TObbDownloaderService.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        downloaderClientStub.connect(getContext());
        DownloaderClientMarshaller.startDownloadServiceIfRequired(getContext(), TObbDownloaderService.class);
    }

    public void proxyOnResume() {
        downloaderClientStub.connect(getContext());
    }

    public void proxyOnStop() {
        downloaderClientStub.disconnect(getContext());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Every other state, including other failures and pauses, leaves the dialog open and calls
        // nothing back.
        if (newState == STATE_COMPLETED || newState == STATE_FAILED_UNLICENSED) {
            // Disconnected before the dialog closes, so no later state reaches a closed dialog.
            downloaderClientStub.disconnect(getContext());
            dismiss();
            if (newState == STATE_COMPLETED) {
                callback.onSuccess();
            } else {
                callback.onFail(text("tn_obb_download_unlicensed"));
            }
        }
    }

    public interface DownloadCallback {
        void onSuccess();

        void onFail(String msg);
    }
}
