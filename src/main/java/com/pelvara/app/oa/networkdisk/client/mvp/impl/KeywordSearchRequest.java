/*
 * Runs a keyword search on the network disk for a SearchPresent2: a GET to onlinedisk/queryKeyword
 * with the keyword, the folder id and, depending on type, an API version flag. Matching folders
 * and files are merged into one untyped list. An empty result and a request error both end in
 * showSearchEmpty, so the view gets no separate error message.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.impl;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.SearchPresent2;
import com.pelvara.app.oa.networkdisk.model.DiskKeywordSearchResponseModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeywordSearchRequest extends BasePresenter {

    public KeywordSearchRequest(Context context) {
        super(context);
    }

    public void searchKeyword(final String keyword, String folderId,
                              int type, final SearchPresent2 view){
        if (view == null) return;
        // The dialog opened here is closed in onFinish.
        view.startDialog();
        PelvaraRestClient.getBuilder("onlinedisk/queryKeyword")
        .tag(context)
                .params(buildSearchParams(keyword, folderId, type))
                .execute(new ResponseCallback<WbgResponse<DiskKeywordSearchResponseModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<DiskKeywordSearchResponseModel> response) {
                        // Folders are added before files, so they lead the list the view receives.
                        List<Object> result = new ArrayList<>();
                        if (response != null && response.data != null) {
                            result.addAll(response.data.folders);
                            result.addAll(response.data.fileMetaDataDTOs);
                        }
                        if (!result.isEmpty()) {
                            view.showSearchResults(result);
                        } else {
                            view.showSearchEmpty(keyword);
                        }
                    }

                    @Override
                    public void onError(String code, String error) {
                        // Errors are reported as an empty search for the keyword, without the
                        // error text.
                        view.showSearchEmpty(keyword);
                    }

                    @Override
                    public void onFinish() {
                        view.stopDialog();
                    }
                });
    }

    private HashMap<String, String> buildSearchParams(String keyword, String folderId, int type) {
        HashMap<String, String> params = new HashMap<>();
        // every type but 801 asks for the new api
        if (type != 801) {
            params.put("newApi", "1.0.1");
        }
        // String.valueOf turns a null keyword or folder id into the text "null" rather than
        // omitting the parameter.
        params.put("keyword", String.valueOf(keyword));
        params.put("folderId", String.valueOf(folderId));
        return params;
    }
}
