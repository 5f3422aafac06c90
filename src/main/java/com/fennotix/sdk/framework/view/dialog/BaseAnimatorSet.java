/*
 * Subclasses supply the animators for a view; start builds a fresh AnimatorSet on each call, so
 * one instance can animate any number of dialogs.
 */
package com.fennotix.sdk.framework.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * A dialog's show or dismiss animation: its animators play together for 500 ms.
 */
public abstract class BaseAnimatorSet {
    protected abstract Animator[] animators(View view);

    public void start(View view, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators(view));
        // The set's duration overrides the duration of each animator it holds.
        set.setDuration(500);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
