/*
 * Builds a platform alert dialog whose button texts come from the string resources tn_confirm and
 * tn_cancel, and passes each press to a ConfirmCallback.
 */
package com.fennotix.sdk.framework.view.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fennotix.sdk.framework.common.ResUtil;

/**
 * A message with a confirm button and, when showCancel is set, a cancel button. Only the buttons
 * close it.
 */
public class TNConfirmDialog extends AlertDialog {
    public TNConfirmDialog(Context context, String msg, boolean showCancel, final ConfirmCallback callback) {
        super(context);
        setMessage(msg);
        // Back and outside taps do nothing, so onCancel is only ever reached through the cancel
        // button.
        setCancelable(false);
        // AlertDialog closes itself when one of its buttons is pressed, so the callback need not
        // dismiss it.
        setButton(BUTTON_POSITIVE, context.getString(ResUtil.getStringID("tn_confirm", context)), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        // Without showCancel there is no cancel button, so onCancel is never called.
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, context.getString(ResUtil.getStringID("tn_cancel", context)), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel();
                }
            });
        }
    }

    public interface ConfirmCallback {
        void onCancel();

        void onConfirm();
    }
}
