package com.pelvara.app.oa.calendar.adapter;

import android.widget.BaseAdapter;

/**
 * List adapter over a fixed array of texts for a dialog; subclasses supply the row views.
 */
public abstract class BaseDialogAdapter extends BaseAdapter {
    private final String[] items;

    public BaseDialogAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
