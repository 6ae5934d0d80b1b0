package com.pelvara.design.widget.listviewfilter;

import android.view.View;
import android.widget.ListAdapter;

/**
 * A {@link ListAdapter} that supports pinned section headers.
 */
public interface PinnedHeaderAdapter extends ListAdapter {

    /**
     * Reports how the pinned header should appear for the item at position.
     */
    public int getPinnedHeaderState(int position);
    void configurePinnedHeader(View header, int position);
}
