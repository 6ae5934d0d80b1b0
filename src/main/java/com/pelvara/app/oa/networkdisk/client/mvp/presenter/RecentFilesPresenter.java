/*
 * Creates its RecentFilesRequest from the context and passes itself as the callback. Filtered
 * results and error toasts from the request come back here and are forwarded to the
 * RecentFilesView, and onIdle is ignored.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.RecentFilesRequest;
import com.pelvara.app.oa.networkdisk.client.mvp.view.RecentFilesView;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

/**
 * Relays recent-file results from RecentFilesRequest to a RecentFilesView.
 */
public class RecentFilesPresenter extends BasePresenter<RecentFilesView> implements
        RecentFilesPresent {

    private RecentFilesView recentFilesView;
    private RecentFilesRequest request;

    public RecentFilesPresenter(Context context, RecentFilesView view){
        this.recentFilesView = view;
        request = new RecentFilesRequest(context);
    }

    /**
     * Arguments pass through unchanged; chatId only matters when type selects the chat listing.
     */
    public void loadRecentFiles(int offset, int count, String chatId, int type) {
        request.loadRecentFiles(offset, count, chatId, type, this);
    }

    @Override
    public void showRecentFiles(List<RecentFileModel> models) {
        // The view receives the list produced by the request's filter, with null entries and
        // entries lacking metadata removed.
        recentFilesView.setRecentFiles(models);
    }

    @Override
    public void onIdle() {
       // do nothing
    }

    @Override
    public void startDialog() {
        recentFilesView.startDialog();
    }

    @Override
    public void stopDialog() {
        recentFilesView.stopDialog();
    }

    @Override
    public void showToastMessage(String error) {
        recentFilesView.showToastMessage(error);
    }
}
