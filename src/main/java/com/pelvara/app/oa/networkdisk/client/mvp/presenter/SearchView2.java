package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import java.util.List;

/**
 * Results mix folder and file objects, with folders first.
 */
public interface SearchView2 extends BaseView{

    void showSearchResults(List<Object> data);

    void showSearchEmpty(String keyword);

}
