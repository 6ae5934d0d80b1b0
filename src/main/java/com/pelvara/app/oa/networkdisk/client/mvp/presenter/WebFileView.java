package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

/**
 * Callbacks for showing a web-rendered document, its title and the save result.
 */
public interface WebFileView extends BaseView{

    void loadErrorPage(String url);

    void onUrlReceived(String url);

    void setTitle(String title);

    void onSaveSuccess();
}
