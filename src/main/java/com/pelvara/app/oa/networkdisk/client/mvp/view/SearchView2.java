/*
 * Search view contract: setData takes an untyped Object list, and onSearchEmptyData receives the
 * keyword that gave no results.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import java.util.List;

/**
 * 搜索View
 */

public interface SearchView2 extends BaseView {

    void setData(List<Object> data);

    void onSearchEmptyData(String keyword);

}
