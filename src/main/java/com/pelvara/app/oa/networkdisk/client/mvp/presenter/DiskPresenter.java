/*
 * Builds a DiskListPresenter from the context and passes itself as the callback. The view-state
 * choice made there comes back through the DiskPresent methods and reaches the stored NetDiskView.
 * Every callback forwards straight to the view except onIdle, which is ignored.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.DiskListPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.NetDiskView;

/**
 * Adapts DiskPresent callbacks from DiskListPresenter to NetDiskView methods that have different
 * names.
 */
public class DiskPresenter extends BasePresenter<NetDiskView> implements DiskPresent {

    /**
     * Set only in the constructor and used directly by all callbacks.
     */
    private NetDiskView netDiskView;
    private DiskListPresenter request;

    public DiskPresenter(Context context, NetDiskView view){
        this.netDiskView = view;
        request = new DiskListPresenter(context);
    }

    /**
     * Passes this presenter as the callback; the project id and the refresh and clip flags go
     * unchanged to DiskListPresenter.updateViewState.
     */
    public void loadDiskContent(int projectId, boolean isRefresh, boolean removeClip) {
        request.updateViewState(projectId, isRefresh, removeClip, this);
    }

    @Override
    public void showDiskView(boolean isRefresh){
        netDiskView.normalDiskView(isRefresh);
    }

    @Override
    public void showProjectRootView(boolean isRefresh){
        netDiskView.normalProjectRootView(isRefresh);
    }

    @Override
    public void showProjectContentView(boolean isRefresh){
        netDiskView.normalProjectContentView(isRefresh);
    }

    @Override
    public void showDiskContentView(boolean isRefresh){
        netDiskView.normalDiskContentView(isRefresh);
    }

    @Override
    public void chooseDiskView(){
        netDiskView.chooseDiskView();
    }

    @Override
    public void chooseDiskContentView(){
        netDiskView.chooseDiskContentView();
    }

    @Override
    public void showActionView() {
        netDiskView.actionView();
    }

    @Override
    public void showChatGroupView() {
        netDiskView.chatGroupView();
    }

    @Override
    public void showGuideView() {
        netDiskView.showGuideView();
    }

    @Override
    public void startDialog() {
        netDiskView.startDialog();
    }

    @Override
    public void stopDialog() {
        netDiskView.stopDialog();
    }

    @Override
    public void showToastMessage(String error) {
        netDiskView.showToastMessage(error);
    }

    /**
     * Idle notifications have no effect on this screen.
     */
    @Override
    public void onIdle() {
       // do nothing
    }
}
