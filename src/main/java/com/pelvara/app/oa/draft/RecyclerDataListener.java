/*
 * Callback that receives a collection whenever a recycler's data changes.
 */
package com.pelvara.app.oa.draft;

import java.util.Collection;

public interface RecyclerDataListener<T> {

    void onRecyclerViewDataChanged(Collection<T> dataList);
}
