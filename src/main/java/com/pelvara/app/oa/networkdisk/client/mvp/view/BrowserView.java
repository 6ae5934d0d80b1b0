/*
 * View contract for a browser screen: report a failed URL, set the title, and receive a video URL.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

public interface BrowserView extends BaseView {

    void loadErrorPage(String url);

    void setTitle(String title);

    void onUrlReceived(String videoUrl);
}
