/*
 * Reuses the confirm dialog without a cancel button and passes only the confirm press on to a
 * one-method callback.
 */
package com.fennotix.sdk.framework.view.common;

import android.content.Context;

/**
 * A tip with a confirm button only.
 */
public class TNTipsDialog extends TNConfirmDialog {
    public TNTipsDialog(Context context, String msg, final TipsConfirmCallback callback) {
        super(context, msg, false, new ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                callback.onConfirm();
            }
        });
    }

    public interface TipsConfirmCallback {
        void onConfirm();
    }
}
