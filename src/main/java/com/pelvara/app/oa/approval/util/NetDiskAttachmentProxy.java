/*
 * Carries one attachment-picking request to the network-disk chooser and back. startPicking stores
 * the business key and callback and opens the chooser through NetDiskNavigator with the initial
 * files. When the picked files return, deliverFiles hands them to the stored callback under that
 * key. A new startPicking replaces the earlier key and callback, so only the latest request gets
 * the files.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 *
 网盘附件选择器代理
 */

public class NetDiskAttachmentProxy {

    /**
     * 结果回调
     */
    public interface FilesCallback {
        /**
         * 完成附件的选择操作
         * @param bizKey     业务key
         * @param briefList  选中的文件
         */
        void onFilesSelected(String bizKey, List<CommonFileModel> briefList);
    }

    /**
     * 代理提供类
     */
    public interface NetDiskProxyProvider {
        NetDiskAttachmentProxy getNetDiskProxy();
    }

    private Context context;
    private String bizKey;
    private FilesCallback callback;

    public NetDiskAttachmentProxy(Context context) {
        this.context = context;
    }

    public void startPicking(String bizKey, List<CommonFileModel> initGroup, FilesCallback callback) {
        this.bizKey = bizKey;
        this.callback = callback;
        NetDiskNavigator.getInstance().chooseFiles(context, initGroup, 8);
    }

    public void deliverFiles(List<CommonFileModel> briefList) {
        // Nothing is delivered for a null file list, or before startPicking has set a non-empty
        // key and a callback.
        if (briefList == null || callback == null || bizKey == null || TextUtils.isEmpty(bizKey)) {
            return;
        }
        callback.onFilesSelected(bizKey, briefList);
    }

}
