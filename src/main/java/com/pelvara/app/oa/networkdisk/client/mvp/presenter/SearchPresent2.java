/*
 * Callbacks for keyword search: a mixed list of results, or the empty state.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import java.util.List;

public interface SearchPresent2 extends BasePresent{

    void showSearchResults(List<Object> data);

    void showSearchEmpty(String keyword);

}
