package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

/**
 * Adds nothing to BasePresent; it serves as the callback type for file operations.
 */
public interface FileOperationPresent extends BasePresent{
}
