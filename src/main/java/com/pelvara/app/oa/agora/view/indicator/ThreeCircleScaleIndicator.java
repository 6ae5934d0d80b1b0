/*
 * Draws three equal circles in a row across the view and makes each one pulse in size and opacity
 * in an endless loop, with the middle circle leading and the outer two following. The animators
 * write into the per-circle scale and alpha arrays and request a redraw, and draw reads those
 * arrays on every frame.
 */
package com.pelvara.app.oa.agora.view.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class ThreeCircleScaleIndicator extends BaseIndicatorController {

    /**
     * Per-circle scale factors, indexed 0 to 2 from left to right; circles draw at full size until
     * the animators start writing here.
     */
    private float[] scales = {1.0f, 1.0f, 1.0f};
    int[] alphas = {255, 255, 255};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Fits three circles and two 4px gaps into the width: a width of 68 gives radius 10, a
        // first centre at 10, then 34 and 58, so the last circle ends exactly at the right edge.
        float radius = (getWidth() - 4.0f * 2) / 6;
        float x = getWidth() / 2 - (2.0f * radius + 4.0f);
        float y = getHeight() / 2;

        for (int i = 0; i < 3; i++) {
            canvas.save();
            canvas.translate(radius * 2 * i + x + 4.0f * i, y);
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // The outer circles start 350 ms after the middle one, which gives the staggered wave.
        final int[] delays = {350, 0, 350};
        for (int k = 0; k < 3; k++) {
            final int index = k;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.75f, 1);
            scaleAnim.setDuration(1500);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[index]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            scaleAnim.start();

            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 51, 255);
            alphaAnim.setDuration(1500);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[index]);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            alphaAnim.start();
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
