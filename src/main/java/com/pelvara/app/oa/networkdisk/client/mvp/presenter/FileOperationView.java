package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

/**
 * Adds nothing to BaseView; it serves as the callback type for file operations.
 */
public interface FileOperationView extends BaseView{
}
