package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play expansion downloader library's marshaller: starts the download
 * service and keeps the connected clients, to which the service reports its state.
 */
public class DownloaderClientMarshaller {
    public static final List<IDownloaderClient> CLIENTS = new ArrayList<>();

    /** The service decides, with the Play licence check, whether anything is downloaded. */
    public static void startDownloadServiceIfRequired(Context context, Class<?> serviceClass) {
        // Always starts the service; the library first checks whether a download is needed and
        // returns a status.
        context.startService(new Intent(context, serviceClass));
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
        return new IStub() {
            @Override
            public void connect(Context c) {
                if (!CLIENTS.contains(client)) {
                    CLIENTS.add(client);
                }
            }

            @Override
            public void disconnect(Context c) {
                CLIENTS.remove(client);
            }
        };
    }
}
