/*
 * Callbacks for a web file screen: URL, error page, title, save confirmation.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface WebFilePresent extends BasePresent{

    void loadErrorPage(String url);

    void onUrlReceived(String url);

    void setTitle(String title);

    void onSaveSuccess();
}
