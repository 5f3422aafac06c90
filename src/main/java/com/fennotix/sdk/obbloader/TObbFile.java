/*
 * Describes one expansion file as main or patch together with its version; both fields are fixed
 * at construction.
 */
package com.fennotix.sdk.obbloader;

/**
 * One expansion file: the main or the patch file, and its version.
 */
public class TObbFile {
    public final boolean mIsMain;
    public final int mFileVersion;

    public TObbFile(boolean isMain, int fileVersion) {
        mIsMain = isMain;
        mFileVersion = fileVersion;
    }
}
