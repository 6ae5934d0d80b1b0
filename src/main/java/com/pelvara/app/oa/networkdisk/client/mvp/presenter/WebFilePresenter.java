/*
 * Connects a BrowserView to an injected DocumentPresenter. loadWebFile asks the request to show a
 * file, and the resulting URL, error page and title callbacks are forwarded to the view. Unlike
 * the other presenters here, it receives its request object from the caller instead of building
 * it.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.DocumentPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.BrowserView;
import com.lanritor.file.model.CommonFileModel;

public class WebFilePresenter extends BasePresenter<BrowserView > implements
        WebFilePresent {

    private BrowserView browserView;
    private DocumentPresenter request;
    private Context context;

    public WebFilePresenter(Context context, BrowserView view,
                            DocumentPresenter request){
        this.context = context;
        this.browserView = view;
        this.request = request;
    }

    @Override
    public void startDialog() {
        browserView.startDialog();
    }

    @Override
    public void stopDialog() {
        browserView.stopDialog();
    }

    @Override
    public void showToastMessage(String error) {
        browserView.showToastMessage(error);
    }

    @Override
    public void onIdle() {
        // do nothing
    }

    /**
     * A null item only produces a toast and sends no request.
     */
    public void loadWebFile(CommonFileModel item) {
        if (item == null) {
            showToastMessage("参数错误");
        } else {
            request.showDocument(item, this);
        }
    }

    @Override
    public void onUrlReceived(String url) {
        browserView.onUrlReceived(url);
    }

    @Override
    public void loadErrorPage(String error) {
        browserView.loadErrorPage(error);
    }

    /**
     * Forwards to the request's cancelLoading with this presenter as the callback.
     */
    public void requestShare() {
        request.cancelLoading(this);
    }

    @Override
    public void onSaveSuccess() {
        // The save confirmation is a fixed toast text, independent of the file.
        browserView.showToastMessage("保存成功");
    }

    @Override
    public void setTitle(String name) {
        browserView.setTitle(name);
    }
}
