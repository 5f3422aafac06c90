/*
 * Creates and shows the confirm and tips dialogs in a single call each; the activity must be
 * running, because the dialogs attach to its window.
 */
package com.fennotix.sdk.framework.view.common;

import android.app.Activity;

public class TNViewUtils {
    public static void showConfirmDialog(Activity activity, String msg, boolean showCancel, TNConfirmDialog.ConfirmCallback callback) {
        new TNConfirmDialog(activity, msg, showCancel, callback).show();
    }

    public static void showTipsConfirm(Activity activity, String msg, TNTipsDialog.TipsConfirmCallback callback) {
        new TNTipsDialog(activity, msg, callback).show();
    }
}
