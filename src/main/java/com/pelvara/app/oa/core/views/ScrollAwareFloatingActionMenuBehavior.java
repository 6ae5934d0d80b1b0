/*
 * Slides a FloatingActionsMenu down off its place while nested content scrolls down and back when
 * it scrolls up. The CoordinatorLayout first asks onStartNestedScroll; accepting a vertical scroll
 * makes it deliver onNestedScroll deltas. The sign of the consumed vertical delta chooses hideMenu
 * or showMenu. The hiding and showing flags are shared with the animation listeners, so a repeat
 * request in the same direction is ignored while that animation runs. The other callbacks only log
 * and defer to the base behavior.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pelvara.lib.sdk.log.Logger;

public class ScrollAwareFloatingActionMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Holds no per-animation state, so one instance serves both directions and every behavior
     * instance.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Each flag is true only from its animation's start until it ends or is cancelled.
     */
    private boolean showing = false;
    private boolean hiding = false;

    /**
     * This two-argument form is the one CoordinatorLayout needs to create the behavior when it is
     * named in a layout attribute.
     */
    public ScrollAwareFloatingActionMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.log(tag,"ScrollAwareFloatingActionMenuBehavior");
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        Logger.log(tag,"layoutDependsOn " + dependency.getClass());
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        Logger.log(tag,"onDependentViewChanged (%d, %d)", dependency.getScrollX(), dependency.getScrollY());
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionsMenu child, View directTargetChild, View target, int nestedScrollAxes) {
        Logger.log(tag,"onStartNestedScroll nestedScrollAxes = %d", nestedScrollAxes);
        // 2 is the vertical scroll axis
        return nestedScrollAxes == 2 || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionsMenu child, View target) {
        Logger.log(tag,"onStopNestedScroll");
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionsMenu fam, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, fam, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        Logger.log(tag,"onNestedScroll %d , %d", dyConsumed, dyUnconsumed);

        // A positive dyConsumed, such as 12, means the content scrolled down and the menu hides; a
        // negative one, such as -12, shows it; 0 does nothing.
        if (dyConsumed > 0 && !this.hiding) {
            // Collapsing first folds the expanded action buttons back in before the menu slides
            // away.
            if (fam.isExpanded()) {
                fam.collapse();
            }
            hideMenu(fam);
        } else if (dyConsumed < 0 && !this.showing) {
            showMenu(fam);
        }
    }

    private void hideMenu(final FloatingActionsMenu fam) {
        int[] location = new int[2];
        fam.getLocationInWindow(location);

        int margin = 100;
        int size = fam.getHeight();
        // With a window y of 1700 and a height of 150, the menu is translated 1700 + 150 + 100 =
        // 1950 pixels down from its laid-out position.
        int targetY = location[1] + size + margin;

        ViewCompat.animate(fam)
                .translationY(targetY)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {

                    @Override
                    public void onAnimationStart(View view) {
                        hiding = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        hiding = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        hiding = false;
                    }
                }).start();
    }

    private void showMenu(final FloatingActionsMenu fam) {
        // Translation 0 returns the menu to its laid-out position. The same animator object is
        // reused for this view, so the listener set here replaces whichever one was set before.
        ViewCompat.animate(fam)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .setListener(new ViewPropertyAnimatorListener() {

                    @Override
                    public void onAnimationStart(View view) {
                        showing = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        showing = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        showing = false;
                    }
                }).start();
    }
}
