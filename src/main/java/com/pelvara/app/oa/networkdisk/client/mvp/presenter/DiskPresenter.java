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

    private NetDiskView view3;
    private DiskListPresenter request;

    public DiskPresenter(Context context, NetDiskView view){
        this.view3 = view;
        request = new DiskListPresenter(context);
    }

    /**
     * Passes itself as the callback; the request decides which show or choose method is called.
     */
    public void loadDiskContent(int projectId, boolean isRefresh, boolean removeClip) {
        request.updateViewState(projectId, isRefresh, removeClip, this);
    }

    /**
     * Each show method maps to the view's matching normal variant.
     */
    @Override
    public void showDiskView(boolean isRefresh){
        view3.normalDiskView(isRefresh);
    }

    @Override
    public void showProjectRootView(boolean isRefresh){
        view3.normalProjectRootView(isRefresh);
    }

    @Override
    public void showProjectContentView(boolean isRefresh){
        view3.normalProjectContentView(isRefresh);
    }

    @Override
    public void showDiskContentView(boolean isRefresh){
        view3.normalDiskContentView(isRefresh);
    }

    @Override
    public void chooseDiskView(){
        view3.chooseDiskView();
    }

    @Override
    public void chooseDiskContentView(){
        view3.chooseDiskContentView();
    }

    @Override
    public void showActionView() {
        view3.actionView();
    }

    @Override
    public void showChatGroupView() {
        view3.chatGroupView();
    }

    @Override
    public void showGuideView() {
        view3.showGuideView();
    }

    @Override
    public void startDialog() {
        view3.startDialog();
    }

    @Override
    public void stopDialog() {
        view3.stopDialog();
    }

    @Override
    public void showToastMessage(String error) {
        view3.showToastMessage(error);
    }

    /**
     * Idle needs no UI change on this screen.
     */
    @Override
    public void onIdle() {
       // do nothing
    }
}
