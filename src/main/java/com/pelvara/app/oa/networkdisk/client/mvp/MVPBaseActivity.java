/*
 * Gives activities a presenter from createPresenter, attached right after the base layout is built
 * and detached after super.onDestroy. Toasts are shown for non-empty messages, and dialog calls go
 * to inherited showDialog and dismissDialog.
 */
package com.pelvara.app.oa.networkdisk.client.mvp;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

public abstract class MVPBaseActivity<V extends BaseView, P extends BasePresenter<V>> extends NetDiskBaseActivity implements BaseView {

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter must not return null, because attachView is called on the result.
        presenter = createPresenter();
        // The cast is unchecked, so the subclass itself must implement V.
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Views弹出加载框
     */
    @Override
    public void startDialog() {
        // Uses the inherited showDialog with a delay of 200.
        showDialog(200L);
    }

    /**
     * Views关闭加载框
     */
    @Override
    public void stopDialog() {
        dismissDialog();
    }

    /**
     * Views消息提示
     */
    @Override
    public void showToastMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract P createPresenter();
}
