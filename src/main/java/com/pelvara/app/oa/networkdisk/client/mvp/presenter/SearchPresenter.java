/*
 * Runs a keyword file search and relays its outcome to a SearchView2. search passes its arguments,
 * with this presenter as callback, to a KeywordSearchRequest; the request then reports back
 * through showSearchResults or showSearchEmpty and the dialog and toast methods, each of which
 * forwards straight to the view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.KeywordSearchRequest;
import com.pelvara.app.oa.networkdisk.client.mvp.view.SearchView2;

import java.util.List;

/**
 * 搜索文件
 */

public class SearchPresenter extends BasePresenter<SearchView2> implements SearchPresent2 {

    private SearchView2 v;
    private KeywordSearchRequest model;

    public SearchPresenter(Context cxt, SearchView2 v) {
        this.v = v;
        // Each presenter builds its own request from the given Context.
        model = new KeywordSearchRequest(cxt);
    }

    /**
     * Every argument is handed to the request unchanged. This presenter receives the results as
     * the callback.
     */
    public void search(String searchUrl, String keyword, int fileType) {
        model.searchKeyword(searchUrl, keyword, fileType, this);
    }

    @Override
    public void showSearchResults(List<Object> files) {
        v.setData(files);
    }

    @Override
    public void showSearchEmpty(String keyword) {
        // The keyword is passed on, so the view can tell which search came back empty.
        v.onSearchEmptyData(keyword);
    }

    /**
     * Leaves the view unchanged.
     */
    @Override
    public void onIdle() {

    }

    @Override
    public void startDialog() {
        v.startDialog();
    }

    @Override
    public void stopDialog() {
        v.stopDialog();
    }

    @Override
    public void showToastMessage(String msg) {
        v.showToastMessage(msg);
    }
}
