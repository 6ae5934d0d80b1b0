/*
 * Downloads a net-disk file or a recent-file entry into FileStorage.downloadDir. It builds a
 * DownloadFile from the target's URL, name and length and passes it to DiskFileHelper.download
 * along with the original target. Both branches tag the download with the file id and the key
 * "key_netdisk"; targets of any other type are ignored.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.networkdisk.model.NDRecentFileMetaDataDTO;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.util.FileStorage;

public class SaveToLocalAction extends DiskActionItem implements ActionHandler {

    public SaveToLocalAction(Context context, Object target) {
        super(context, target,
                context.getString(R.string.folder_actionsheet_save_to_local));
    }

    @Override
    public void execute(Object target) {

        if (target instanceof NetDiskFileModel) {
            NetDiskFileModel file = (NetDiskFileModel) target;
            String wordUrl;
            // Editable files are fetched from the online-document path instead of file.url. The
            // base from getSslHttpUrl() is joined with no separator, so it must end in "/": with
            // base B and id "42" the result is B followed by "yiqixie/download/document/42".
            if (file.editable) {
                //可编辑文件使用在线文档的下载地址
                wordUrl = String.format("%1$syiqixie/download/document/%2$s", Account.getInstance().getSslHttpUrl(), file.id);
            } else {
                wordUrl = file.url;
            }
            DownloadFile downloadFile = new DownloadFile(wordUrl,
                    file.name, FileStorage.downloadDir,
                    StringUtils.toLong(file.length));
            downloadFile.setId(file.id);
            downloadFile.setKey("key_netdisk");
            DiskFileHelper.download(context, downloadFile, file);
        } else if (target instanceof NDRecentFileMetaDataDTO) {
            NDRecentFileMetaDataDTO item = (NDRecentFileMetaDataDTO) target;
            DownloadFile downloadFile = new DownloadFile(item.url,
                    item.name, FileStorage.downloadDir,
                    StringUtils.toLong(item.length));
            downloadFile.setId(item.id);
            downloadFile.setKey("key_netdisk");
            DiskFileHelper.download(context, downloadFile, item);
        }
    }

}
