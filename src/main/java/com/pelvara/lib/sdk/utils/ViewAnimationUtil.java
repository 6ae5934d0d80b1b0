/*
 * Slides a view vertically using 300 ms ViewCompat animations with one shared fast-out-slow-in
 * interpolator. animateIn brings it back to its laid-out position, and animateOut moves it down by
 * its height plus its bottom margin. Both use a hardware layer while running and report to the
 * given listener.
 */
package com.pelvara.lib.sdk.utils;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * {@link android.view.ViewPropertyAnimator} 的工具类
 */
public class ViewAnimationUtil {

    public static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    public static void animateIn(View view, ViewPropertyAnimatorListener listener) {
        // A translationY of 0 undoes any offset left by animateOut.
        ViewCompat.animate(view)
                .translationY(0)
                .setDuration(300)
                .setListener(listener)
                .setInterpolator(INTERPOLATOR)
                .withLayer()
                .start();
    }

    public static void animateOut(View view, ViewPropertyAnimatorListener listener) {
        // getHeight is 0 before layout, and then only the bottom margin applies. For example, a
        // height of 56 and a bottomMargin of 16 give a translationY of 72.
        int translation = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
            translation += margin.bottomMargin;
        }
        ViewCompat.animate(view)
                .translationY(translation)
                .setDuration(300)
                .setListener(listener)
                .setInterpolator(INTERPOLATOR)
                .withLayer()
                .start();
    }
}
