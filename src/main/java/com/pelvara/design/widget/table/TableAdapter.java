/*
 * Defines the contract a table uses to lay out its grid. It gives row and column counts, a width
 * for each column, a height for each row and a typed view for each cell, and lets observers
 * register for data changes.
 */
package com.pelvara.design.widget.table;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
    /**
     * 注册Observer
     */
    void registerObserver(DataSetObserver observer);

    /**
     * 取消注册Observer
     */
    void unregisterObserver(DataSetObserver observer);

    /**
     * 返回总列数
     */
    int getColumnCount();

    /**
     * 返回总行数
     */
    int getRowCount();

    /**
     * 获取视图类型的数量
     */
    int getViewTypeCount();

    /**
     * 获取视图类型id
     */
    int getItemViewType(int row, int column);

    /**
     * 获取指定列的宽度
     */
    int getWidth(int column);

    /**
     * 获取指定行的高度
     */
    int getHeight(int row);

    View getView(int row, int column, View convertView, ViewGroup parent);
}
