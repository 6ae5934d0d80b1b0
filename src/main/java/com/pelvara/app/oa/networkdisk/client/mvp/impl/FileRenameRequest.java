/*
 * Validates the target and the new name, then picks the endpoint and JSON body by the item's
 * runtime type and sends a PUT through PelvaraRestClient. The progress dialog opened before
 * dispatch is closed directly on the early returns and otherwise in the request's onFinish
 * callback.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.RenamePresent;
import com.pelvara.app.oa.networkdisk.model.FileRenameParameter;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.IdMeta;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.HashMap;

/**
 * Sends a rename for either a folder or a network disk file and reports the outcome to a
 * RenamePresent.
 */
public class FileRenameRequest {

    private Context context;

    public FileRenameRequest(Context context){
        this.context = context;
    }

    public void renameFile(Object item, String currentSuffix, final String newName,
                           final RenamePresent view) {
        // Without a view nothing can be reported, so the call returns silently before any dialog
        // opens.
        if (view == null) return;
        if (item == null) {
            view.showToastMessage("文件信息不正确");
            return;
        }
        if (TextUtils.isEmpty(newName)) {
            view.showToastMessage("请输入名称");
            return;
        }

        // From here on, each return must close the dialog again.
        view.startDialog();

        String url = null;
        String data = null;

        if (item instanceof FolderModel) {
            FolderModel folder = (FolderModel) item;
            // An item without an id closes the dialog with no message, unlike an unsupported item
            // type below.
            if (TextUtils.isEmpty(folder.id)) {
                view.stopDialog();
                return;
            }
            // Folder renames carry the id in the path and send only {"name": newName};
            // currentSuffix is not applied to folders.
            url = String.format("onlinedisk/%1$s/folder/rename", folder.id);
            HashMap<String, String> params = new HashMap<>();
            params.put("name", newName);
            data = JsonUtils.toJson(params);
        } else if (item instanceof NetDiskFileModel) {
            NetDiskFileModel fileModel = (NetDiskFileModel) item;
            if(TextUtils.isEmpty(fileModel.id)) {
                view.stopDialog();
                return;
            }

            url = "onlinedisk/file/rename";
            data = buildRenameParams(fileModel, currentSuffix, newName);
        } else {
            view.stopDialog();
            view.showToastMessage("重命名失败");
            return;
        }

        PelvaraRestClient.putBuilder(url)
                .body(data)
                .tag(context)
                .execute(new ResponseCallback<WbgResponse<Object>>() {
            @Override
            public void onSuccess(WbgResponse<Object> response) {
                super.onSuccess(response);
                // A success response with null data neither reports success nor shows an error.
                if (response.data != null) {
                    view.onRenameSuccess();
                }
            }

            @Override
            public void onError(String code, String error) {
                // The server's error text is shown as given.
                super.onError(code, error);
                view.showToastMessage(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.stopDialog();
            }
        });
    }

    /**
     * Builds the file rename body from the file's id meta, its folder id and the new name with the
     * suffix appended, e.g. "report" plus ".docx" gives "report.docx". A null or empty suffix
     * leaves the name unchanged.
     */
    private String buildRenameParams(NetDiskFileModel oldFile, String suffix, String newName) {
        FileRenameParameter param = new FileRenameParameter();
        param.fileId = IdMeta.from(oldFile);
        param.folderId = oldFile.folderId;
        if (TextUtils.isEmpty(suffix)) {
            param.newFileName = newName;
        } else {
            param.newFileName = newName + suffix;
        }

        return JsonUtils.toJson(param);
    }

}
