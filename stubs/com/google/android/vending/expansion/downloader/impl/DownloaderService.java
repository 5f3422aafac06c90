package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;

/**
 * Stand-in for the Google Play expansion downloader library's service. Before a download it asks
 * the Play licence server, which can't be had here: this stand-in's answer always refuses, so the
 * service reports the unlicensed failure to its connected clients and downloads nothing.
 */
public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w("DownloaderService", "licence check (key " + getPublicKey() + ") refused: not licensed");
        for (IDownloaderClient client : new ArrayList<>(DownloaderClientMarshaller.CLIENTS)) {
            client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder here; the library's service returns one that clients connect through.
        return null;
    }
}
