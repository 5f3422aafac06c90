/*
 * Supplies the Play downloader with its licensing public key through getPublicKey, returning
 * whatever the static field holds at the moment the service asks.
 */
package com.fennotix.sdk.obbloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The game's expansion file downloader service. TObbChecker sets the key from tiny_obb.ini.
 */
public class TObbDownloaderService extends DownloaderService {
    /**
     * Public and mutable so it can be set before the service asks for it.
     */
    public static String BASE64_PUBLIC_KEY = "";

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
}
