/*
 * GridLayoutManager whose canScrollVertically always returns false, so the reference list never
 * scrolls vertically by itself.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 评论引用recycler view grid layout.
 */
public class CommentReferenceGridLayoutManager extends GridLayoutManager {
    public CommentReferenceGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
