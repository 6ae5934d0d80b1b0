/*
 * Keeps its view in a WeakReference so the presenter does not keep it reachable. detachView clears
 * and nulls the reference, so subclasses must null-check view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp;

import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends BaseView> {

    protected Reference<V> view;

    public void attachView(V view) {
        this.view = new WeakReference<>(view);
    }

    public void detachView() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }
}
