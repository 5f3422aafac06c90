/*
 * Slides the dialog up from 250 dp below its place, overshoots 30 px above and 10 px below before
 * settling, and is fully opaque after the first third.
 */
package com.fennotix.sdk.framework.view.dialog.BounceEnter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.fennotix.sdk.framework.view.dialog.BaseAnimatorSet;

/** 从底部弹入 */
public class BounceBottomEnter extends BaseAnimatorSet {
    @Override
    protected Animator[] animators(View view) {
        // 250 dp in pixels, e.g. 750 at density 3.0; the overshoot values that follow are plain
        // pixels.
        float from = 250 * view.getResources().getDisplayMetrics().density;
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                ObjectAnimator.ofFloat(view, "translationY", from, -30, 10, 0)};
    }
}
