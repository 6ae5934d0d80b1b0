/*
 * Holds the row data for a ListView adapter and leaves building the row views to subclasses.
 * setData replaces the list and appendData adds to it, and each then calls notifyDataSetChanged so
 * the list redraws. A null list counts as zero rows.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of items; subclasses build the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * This may be the caller's own list, because setData keeps the reference it is given.
     */
    protected List<T> list;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<T> data) {
        list = data;
        notifyDataSetChanged();
    }

    /**
     * If no list has been set yet, this starts a new one. A null argument adds nothing but still
     * triggers a redraw.
     */
    public void appendData(List<T> data) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // Only valid for positions below getCount, so a list must have been set first.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across setData or appendData.
        return position;
    }
}
