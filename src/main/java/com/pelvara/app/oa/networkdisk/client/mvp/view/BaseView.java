/*
 * Lists the operations every view here shares: showing and hiding a progress dialog, and showing a
 * toast message.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

/**
 * 基础View接口,抽象功能点
 */

public interface BaseView {

    void startDialog();

    void stopDialog();

    void showToastMessage(String msg);
}
