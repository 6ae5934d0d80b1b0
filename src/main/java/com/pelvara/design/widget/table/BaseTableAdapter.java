/*
 * Gives TableAdapter implementations observer registration backed by one shared DataSetObservable.
 * Subclasses supply only the counts, sizes, view types and cell views.
 */
package com.pelvara.design.widget.table;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class BaseTableAdapter implements TableAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
