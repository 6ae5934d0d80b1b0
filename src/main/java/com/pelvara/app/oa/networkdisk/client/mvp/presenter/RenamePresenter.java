/*
 * Checks a new folder name, then hands a valid rename to a FileRenameRequest built from the given
 * Context, with this presenter as its callback. Success is reported to the view only through
 * onRenameSuccess. Dialog and toast calls pass straight through to the view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.FileRenameRequest;
import com.pelvara.app.oa.networkdisk.client.mvp.view.RenameView;

/**
 * 命名文件夹
 */

public class RenamePresenter extends BasePresenter<RenameView> implements RenamePresent {
    private FileRenameRequest model;
    private RenameView v;

    public RenamePresenter(Context cxt, RenameView v) {
        this.v = v;
        model = new FileRenameRequest(cxt);
    }


    /**
     * content is the value being checked. Empty or null goes to onEmptyName. A 51-character string
     * gets the toast and sends nothing, while 50 is accepted. data and name are passed on
     * unchecked.
     */
    public void renameFolder(Object data, final String name, String content) {
        if (TextUtils.isEmpty(content)) {
            v.onEmptyName();
        } else if (content.length() > 50) {
            v.showToastMessage("文件名不能超过50字");
        } else {
            model.renameFile(data, name, content, this);
        }
    }

    @Override
    public void onRenameSuccess() {
        v.onSuccessRenameFolder();
    }

    /**
     * Does nothing for this presenter.
     */
    @Override
    public void onIdle() {

    }

    @Override
    public void startDialog() {
        v.startDialog();
    }

    @Override
    public void stopDialog() {
        v.stopDialog();
    }

    @Override
    public void showToastMessage(String msg) {
        v.showToastMessage(msg);
    }
}
