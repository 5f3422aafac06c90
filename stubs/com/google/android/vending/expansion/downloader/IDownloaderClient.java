package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Google Play expansion downloader library's client interface: the download
 * service reports its state changes to the clients connected through an IStub.
 */
public interface IDownloaderClient {
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;

    /**
     * Lacks the library's onServiceConnected and onDownloadProgress.
     */
    void onDownloadStateChanged(int newState);
}
