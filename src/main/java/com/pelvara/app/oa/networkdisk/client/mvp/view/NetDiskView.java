/*
 * View contract for the network disk's screen states; each method takes the view to one state, and
 * some take an insert or refresh flag.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

/**
 * 网络硬盘的View
 */

public interface NetDiskView extends BaseView {

    void normalDiskView(boolean insert);

    void normalDiskContentView(boolean refresh);

    void normalProjectRootView(boolean refresh);

    void normalProjectContentView(boolean refresh);

    void chooseDiskView();

    void chooseDiskContentView();

    void actionView();

    void chatGroupView();

    void showGuideView();
}
