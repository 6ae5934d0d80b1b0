// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.animation.ChartAnimator), not served. Plain: no animation is run here, the phases stay at 1 (the whole chart shows at once).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;

    protected float mPhaseY = 1f;

    public ChartAnimator() {
    }

    public void animateX(int durationMillis) {
        mPhaseX = 1f;
    }

    public void animateY(int durationMillis) {
        mPhaseY = 1f;
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        mPhaseY = 1f;
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }

}
