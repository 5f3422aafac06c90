package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * Stand-in for the Google Play expansion downloader library's client stub: while connected, its
 * client gets the download service's state changes.
 */
public interface IStub {
    void connect(Context c);

    /**
     * Lacks the library's getMessenger.
     */
    void disconnect(Context c);
}
