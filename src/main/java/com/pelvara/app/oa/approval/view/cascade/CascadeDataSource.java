/*
 * Interface for supplying cascade data one level at a time. fetchElement asks for the children of
 * a parent and replies through ElementCallback. fetchSelected replies with the entries already
 * chosen through SelectedCallback.
 */
package com.pelvara.app.oa.approval.view.cascade;

import java.util.List;
import java.util.Map;

/**
 * 这里是给外部使用的接口
 */
public interface CascadeDataSource {
    public void fetchElement(CascadeData parent, int level, int position, ElementCallback callback);

    public interface SelectedCallback {
        /**
         * 选中的条目
         */
        public void onSelectedFetched(Map<String, List<CascadeData>> groupedByLevel);
    }

    public interface ElementCallback {
        /**
         * @param level    第几层
         * @param elements 同一parent下的所有元素
         */
        public void onElementFetched(List<CascadeData> elements, int level, int position, String dataId);
    }

    /**
     * The reply map groups the selected entries by level, keyed by a string.
     */
    public void fetchSelected(CascadeData root, SelectedCallback callback);
}
