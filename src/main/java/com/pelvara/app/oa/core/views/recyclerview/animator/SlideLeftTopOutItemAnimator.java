package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v7.widget.RecyclerView;

/**
 * Removed items slide out towards the top left; additions fade in.
 */
public class SlideLeftTopOutItemAnimator extends SlideItemAnimator {

    public SlideLeftTopOutItemAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected float[] addFrom() {
        return null;
    }

    @Override
    protected float[] removeTo() {
        return new float[]{-1, -1};
    }
}
