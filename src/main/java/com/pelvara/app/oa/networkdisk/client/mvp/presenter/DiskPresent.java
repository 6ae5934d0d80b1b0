/*
 * Callbacks a disk listing uses to pick which view to show; the disk and project show methods take
 * a refresh flag.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface DiskPresent extends BasePresent {

    void showDiskView(boolean isRefresh);
    void showDiskContentView(boolean isRefresh);
    void showProjectRootView(boolean isRefresh);
    void chooseDiskView();
    void showProjectContentView(boolean isRefresh);
    void chooseDiskContentView();
    void showActionView();
    void showChatGroupView();
    void showGuideView();
}
