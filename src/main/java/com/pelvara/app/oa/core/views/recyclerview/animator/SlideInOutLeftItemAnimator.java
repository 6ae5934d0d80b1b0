package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v7.widget.RecyclerView;

/**
 * Added items slide in from the left, removed ones slide out to the left.
 */
public class SlideInOutLeftItemAnimator extends SlideItemAnimator {

    public SlideInOutLeftItemAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected float[] addFrom() {
        return new float[]{-1, 0};
    }

    @Override
    protected float[] removeTo() {
        return new float[]{-1, 0};
    }
}
