/*
 * Callback for grid edits: a whole row's text, or one cell by row and column.
 */
package com.pelvara.app.oa.work.listener;

public interface OnGridItemPositionListener {
    void onItemTextChanged(int row, String text);

    void onItemChanged(int row, int column, String text);
}
