/*
 * Callbacks shared by the presenter contracts: progress dialog, toast and idle.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface BasePresent {

    void startDialog();

    void stopDialog();

    void showToastMessage(String message);

    void onIdle();
}
