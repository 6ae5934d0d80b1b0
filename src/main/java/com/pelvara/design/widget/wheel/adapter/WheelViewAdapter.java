package com.pelvara.design.widget.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a wheel.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * The view of the item at index; convertView is an earlier item view to reuse, or null.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * The view of a blank place above the first or below the last item.
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
