package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v7.widget.RecyclerView;

/**
 * Added items rise in from below the list; removals fade.
 */
public class BottomInAnimator extends SlideItemAnimator {

    public BottomInAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected float[] addFrom() {
        return new float[]{0, 1};
    }

    @Override
    protected float[] removeTo() {
        return null;
    }
}
