/*
 * Gives grid span sizes for the comment reference items according to their item type.
 */
package com.pelvara.app.oa.comment;

import android.support.v7.widget.GridLayoutManager;
import android.util.Pair;

import java.util.List;

/**
 * 评论引用recycler view span size look-up.
 */
public class CommentReferenceSpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {

    /**
     * Expected to be the list from CommentReferenceAdapter.getItems, which is refilled in place,
     * so positions match the adapter's.
     */
    private List<Pair<Integer, Object>> items;

    public CommentReferenceSpanSizeLookUp(List<Pair<Integer, Object>> items) {
        this.items = items;
    }

    @Override
    public int getSpanSize(int position) {
        return getSpanSizeByType(items.get(position).first);
    }

    /**
     * Images take 20 spans and every other type takes 100, so in a 100-span grid five images share
     * a row.
     */
    protected int getSpanSizeByType(int type) {
        switch (type) {
            case CommentReferenceAdapter.ITEM_TYPE_IMAGE:
                return 20;

            default:
                return 100;
        }
    }

}
