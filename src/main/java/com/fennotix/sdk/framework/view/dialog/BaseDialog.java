/*
 * Adds animated showing and closing to a platform dialog: onStart plays the show animation on the
 * window's decor view, and dismiss plays the dismiss animation first and runs the real dismiss
 * from its end listener. Subclasses build their content in their own constructors and chain the
 * setters, which are typed to the subclass through T.
 */
package com.fennotix.sdk.framework.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.fennotix.sdk.framework.common.ResUtil;

/**
 * A dialog that plays showAnim when it shows and dismissAnim before it closes, and dims what is
 * behind it when dimEnabled. The setters return the subclass, so they chain after its constructor.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    private BaseAnimatorSet showAnim;
    private BaseAnimatorSet dismissAnim;
    /**
     * True while the dismiss animation runs; it is cleared on every start so the dialog can be
     * shown and closed again.
     */
    private boolean dismissing;

    protected BaseDialog(Context context) {
        super(context);
        // Must be requested before any content is set, and the subclass constructors set their
        // content only after this super call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }

    public T showAnim(BaseAnimatorSet anim) {
        showAnim = anim;
        return self();
    }

    public T dismissAnim(BaseAnimatorSet anim) {
        dismissAnim = anim;
        return self();
    }

    public T dimEnabled(boolean dim) {
        if (dim) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return self();
    }

    /** The text of the string resource called name. */
    protected String text(String name) {
        return getContext().getString(ResUtil.getStringID(name, getContext()));
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        dismissing = false;
        if (showAnim != null) {
            showAnim.start(getWindow().getDecorView(), null);
        }
    }

    @Override
    public void dismiss() {
        // With no animation, or when the dialog is not showing, there is nothing to animate, so
        // the platform dismiss runs at once.
        if (dismissAnim == null || !isShowing()) {
            super.dismiss();
        } else if (!dismissing) {
            dismissing = true;
            dismissAnim.start(getWindow().getDecorView(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // BaseDialog.super reaches the platform dismiss and skips this override, which
                    // would otherwise see dismissing set and do nothing.
                    BaseDialog.super.dismiss();
                }
            });
        }
    }
}
