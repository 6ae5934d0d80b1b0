/*
 * Rename outcome view: RenamePresenter calls onEmptyName for a blank name and
 * onSuccessRenameFolder after success.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

/**
 * 重命名View
 */

public interface RenameView extends BaseView {

    void onSuccessRenameFolder();

    void onEmptyName();
}
