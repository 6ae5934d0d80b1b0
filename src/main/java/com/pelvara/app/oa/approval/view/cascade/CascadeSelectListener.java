/*
 * Callback for a clicked entry, with its data and selected indexes.
 */
package com.pelvara.app.oa.approval.view.cascade;

import java.util.List;

/**
 * 点击选中条目的回调
 */
public interface CascadeSelectListener {
    public void onSelect(CascadeData data, List<Integer> selectedIndexes);
}
