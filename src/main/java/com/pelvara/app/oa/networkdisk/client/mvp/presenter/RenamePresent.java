/*
 * Callback contract adding a rename-success notification to the shared callbacks.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface RenamePresent extends BasePresent{

    void onRenameSuccess();
}
