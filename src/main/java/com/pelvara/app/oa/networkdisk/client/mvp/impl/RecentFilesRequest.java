/*
 * Chooses the chat or the general document list endpoint by type and sends paging parameters,
 * plus, for chat listings, a group or single chat id parsed from chatId. It filters the returned
 * items before passing them on. No dialog is opened here, a missing data payload or item list
 * produces no view call, and errors become a toast.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.RecentFilesPresent;
import com.pelvara.app.oa.networkdisk.model.DocumentsList;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads recent or chat files for a RecentFilesPresent and passes on only the entries that carry file
 * metadata.
 */
public class RecentFilesRequest extends BasePresenter{

    public RecentFilesRequest(Context context){
        super(context);
    }

    public void loadRecentFiles(int offset, int count, String chatId, int type,
                                final RecentFilesPresent view){
       // type 802 lists the files of a chat
       PelvaraRestClient.getBuilder(type == 802 ?
               "documents/list/chat" :
               "documents/list")
               .tag(context).params(buildRecentFilesParams(offset,count,chatId,type))
                .execute(new ResponseCallback<WbgResponse<DocumentsList>>() {
                    @Override
                    public void onSuccess(WbgResponse<DocumentsList> response) {
                        if (null == response.data) {
                            return;
                        }
                        List<RecentFileModel> recentFiles = response.data.items;
                        if (recentFiles != null) {
                            List<RecentFileModel> models = filterValidFiles(recentFiles);
                            view.showRecentFiles(models);
                        }
                    }

                    @Override
                    public void onError(String code, String error) {
                        // Failures surface only as a toast of the server's error text.
                        view.showToastMessage(error);
                    }
                });
    }

    private HashMap<String, String> buildRecentFilesParams(int offset, int count, String chatId, int type) {
        HashMap<String, String> params = new HashMap<>();
        // chatId is only read for type 802, in the form prefix_id: "group_42" sends groupChat=42
        // and "single_7" sends singleChat=7. Any other prefix, or a value without an underscore,
        // adds no chat parameter.
        if (type == 802 && !TextUtils.isEmpty(chatId)) {
            String[] ids = chatId.split("_");
            if (ids[0] != null && ids.length > 1 && ids[1] != null) {
                if ("group".equals(ids[0])) {
                    params.put("groupChat", ids[1]);
                } else if ("single".equals(ids[0])) {
                    params.put("singleChat", ids[1]);
                }
            }
        }
        // The offset travels under the parameter name id.
        params.put("id", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        return params;
    }

    private List<RecentFileModel> filterValidFiles(List<RecentFileModel> items) {
        // Invalid entries are removed from a copy while the original is iterated, which avoids a
        // ConcurrentModificationException.
        List<RecentFileModel> models = new ArrayList<>(items);
        for (RecentFileModel item : items) {
            if (item == null || item.fileMetaDataDTO == null) {
                models.remove(item);
            }
        }
        return models;
    }
}
