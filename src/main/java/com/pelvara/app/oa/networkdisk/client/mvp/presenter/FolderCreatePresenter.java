/*
 * Holds a FolderCreateView and a CreateFolderPresenter built from the context. createFolder hands
 * both folder models and this presenter to the request, and the request's callbacks are forwarded
 * to the view, with onIdle ignored.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.CreateFolderPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.FolderCreateView;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

/**
 * Bridges the folder creation request to a FolderCreateView by implementing FolderCreatePresent itself.
 */
public class FolderCreatePresenter extends BasePresenter<FolderCreateView > implements
        FolderCreatePresent {

    /**
     * Set once in the constructor and used for every callback except onIdle.
     */
    private FolderCreateView folderCreateView;
    private CreateFolderPresenter request;

    public FolderCreatePresenter(Context context, FolderCreateView folderCreateView){
        this.folderCreateView = folderCreateView;
        this.request = new CreateFolderPresenter(context);
    }

    /**
     * The created folder comes back through onFolderCreated, which hands it to
     * onSuccessCreateFolder.
     */
    public void createFolder(FolderModel parent, FolderModel target) {
        request.createFolder(parent, target, this);
    }

    @Override
    public void onFolderCreated(FolderModel model) {
        folderCreateView.onSuccessCreateFolder(model);
    }

    @Override
    public void onIdle() {
        // do nothing
    }

    @Override
    public void startDialog() {
        folderCreateView.startDialog();
    }

    @Override
    public void stopDialog() {
        folderCreateView.stopDialog();
    }

    /**
     * Error text reaches the view unchanged.
     */
    @Override
    public void showToastMessage(String error) {
        folderCreateView.showToastMessage(error);
    }
}
