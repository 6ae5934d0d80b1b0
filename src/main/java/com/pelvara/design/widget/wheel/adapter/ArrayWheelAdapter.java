package com.pelvara.design.widget.wheel.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * A wheel of the items of an array, shown by their toString(). In loop mode any index stands for
 * the item at that index modulo the item count. The item at the current index, if set, is drawn
 * in the picker's theme colour.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;
    private final boolean loop;
    private int currentIndex = -1;
    /** The index of the item being filled in, for configureTextView. */
    private int bindingIndex = -1;
    /** The text colours of the first item view, before any highlight. */
    private ColorStateList defaultTextColors;

    public ArrayWheelAdapter(Context context, T[] items) {
        this(context, items, false);
    }

    public ArrayWheelAdapter(Context context, T[] items, boolean loop) {
        super(context);
        this.items = items;
        this.loop = loop;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            T item = items[index];
            return item == null ? "" : item.toString();
        }
        return null;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        int count = getItemsCount();
        if (loop && count > 0) {
            index = ((index % count) + count) % count;
        }
        bindingIndex = index;
        return super.getItem(index, convertView, parent);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        int themeColor = context.getResources().getColor(R.color.time_picker_dialog_theme_color);
        if (defaultTextColors == null) {
            defaultTextColors = view.getTextColors();
        }
        if (currentIndex >= 0 && bindingIndex == currentIndex) {
            view.setTextColor(themeColor);
        } else if (view.getCurrentTextColor() == themeColor) {
            view.setTextColor(defaultTextColors);
        }
    }
}
