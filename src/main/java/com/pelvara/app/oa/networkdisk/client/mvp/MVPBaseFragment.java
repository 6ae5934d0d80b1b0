/*
 * Same presenter lifecycle as MVPBaseActivity, but for fragments: the presenter is created and
 * attached in onCreate and detached in onDestroy.
 */
package com.pelvara.app.oa.networkdisk.client.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

public abstract class MVPBaseFragment<V extends BaseView, P extends BasePresenter<V>> extends NetDiskBaseFragment {

    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Unchecked cast, so the concrete fragment must implement V. createPresenter must return
        // non-null.
        presenter.attachView((V) this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    protected abstract P createPresenter();
}
