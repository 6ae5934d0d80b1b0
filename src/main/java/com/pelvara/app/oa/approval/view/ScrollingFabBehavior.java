/*
 * Hides a LinearLayout child of a CoordinatorLayout while an AppBarLayout it depends on is pushed
 * above its parent's top edge, and shows it again once the bar returns. CoordinatorLayout learns
 * of the dependency through layoutDependsOn and then calls onDependentViewChanged on each bar
 * move, which picks hideFab or showFab by the bar's top. The two animations are loaded once per
 * behavior and shared by every call, and each hide or show attaches a fresh listener before
 * starting. Nested scrolling is accepted only on the vertical axis and is otherwise left to the
 * base class.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

public class ScrollingFabBehavior extends CoordinatorLayout.Behavior {

    Animation hideAnimation;
    Animation showAnimation;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The child must be a LinearLayout; the casts in each override throw otherwise.
        return isAppBarLayout(parent, (LinearLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateFabVisibility(parent, (LinearLayout) child, dependency);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        superOnNestedScroll(coordinatorLayout, (LinearLayout) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // The axes must equal vertical exactly, so a combined vertical and horizontal scroll (both
        // bits set) is declined.
        return acceptVerticalScroll(coordinatorLayout, (LinearLayout) child, directTargetChild, target, nestedScrollAxes);
    }

    /**
     * CoordinatorLayout creates behaviors named in layout XML through this (Context, AttributeSet)
     * constructor.
     */
    public ScrollingFabBehavior(Context context, AttributeSet attrs) {
        super();
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_profile_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_profile_out);
    }

    public boolean isAppBarLayout(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean updateFabVisibility(CoordinatorLayout parent, LinearLayout child, View dependency) {
        LinearLayout fab = child;
        if (dependency instanceof AppBarLayout) {
            // A top below zero means the bar has scrolled at least partly out; e.g. top -1 hides
            // the child and top 0 shows it.
            if(dependency.getTop() < 0) {
                hideFab(fab);
            } else {
                showFab(fab);
            }
            return true;
        }
        return false;
    }

    public void superOnNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public boolean acceptVerticalScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    private void hideFab(final View view) {
        // Skips restarting the animation when the view is already gone or still hiding, so
        // repeated callbacks do not replay it.
        if (View.GONE != view.getVisibility()
                && (view.getAnimation() != hideAnimation || hideAnimation.hasEnded())) {
            // The listener is replaced on each run because the animation object is shared; the
            // view stays visible while sliding out and only becomes GONE when the hide ends.
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(hideAnimation);
        }
    }

    private void showFab(final View view) {
        // Runs only when the view is not already visible or is still hiding, so a hidden,
        // invisible or hiding view is animated in.
        if (view.getVisibility() != View.VISIBLE
                || (view.getAnimation() == hideAnimation && !hideAnimation.hasEnded())) {
            // VISIBLE is set as the show animation starts, so a GONE view is drawn for the whole
            // slide in.
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(showAnimation);
        }
    }
}
