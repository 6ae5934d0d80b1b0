/*
 * A CoordinatorLayout behavior that hides a FloatingActionButton by sliding it down when nested
 * content scrolls down, and brings it back when the content scrolls up. onStartNestedScroll
 * accepts vertical nested scrolls so that onNestedScroll then receives the consumed distances.
 * handleNestedScroll chooses to hide or show from the sign of dyConsumed. The animating flag, set
 * by the hide animation's listener, stops a second hide from starting while one is running.
 */
package com.pelvara.app.oa.crm.animator;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareFabBehavior extends FloatingActionButton.Behavior {

    /**
     * One interpolator instance is shared by every behavior instance and by both the hide and show
     * animations.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    private boolean animating = false;

    /**
     * This two-argument constructor is the one CoordinatorLayout uses when the behavior is named
     * in a layout. It keeps nothing from its arguments.
     */
    public ScrollAwareFabBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return shouldStartScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public boolean shouldStartScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returns true when the axes equal exactly the vertical flag. For any other value, the
        // base behavior decides.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The base handling runs first. The hide and show decision only adds to it.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // While a hide is running the button is still VISIBLE, so the show branch only applies
        // once the hide has ended and set the button INVISIBLE. A dyConsumed of 0 changes nothing.
        if (dyConsumed > 0 && !animating && child.getVisibility() == View.VISIBLE) {
            // user scrolled down and the FAB is currently visible -> hide the FAB
            hide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // user scrolled up and the FAB is currently not visible -> show the FAB
            show(child);
        }
    }

    private void hide(final FloatingActionButton child) {
        // On API levels below 14 nothing is animated, so the button stays where it is.
        if(android.os.Build.VERSION.SDK_INT >= 14){
        // Animate the FAB hide action
        ViewCompat.animate(child).translationY(child.getHeight() + getBottomMargin(child)).setInterpolator(interpolator).withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    public void onAnimationStart(View view) {
                        animating = true;
                    }

                    public void onAnimationCancel(View view) {
                        animating = false;
                    }

                    public void onAnimationEnd(View view) {
                        animating = false;
                        // Marking the button INVISIBLE at the end is what later allows the show
                        // branch in handleNestedScroll to fire.
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
        }
    }

    private void show(FloatingActionButton child) {
        // The button is made visible before animating so it is drawn while it slides back. This
        // also makes the visibility check in handleNestedScroll skip further shows.
        child.setVisibility(View.VISIBLE);
        if(android.os.Build.VERSION.SDK_INT >= 14){
        // Animate the FAB show action
        ViewCompat.animate(child).translationY(0).setInterpolator(interpolator).withLayer().setListener(null).start();
        }
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    private int getBottomMargin(View v) {
        int bottomMargin = 0;
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return bottomMargin;
    }
}
