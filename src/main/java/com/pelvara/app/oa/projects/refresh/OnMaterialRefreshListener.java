/*
 * Called with the layout when a refresh or a load-more starts.
 */
package com.pelvara.app.oa.projects.refresh;

/**
 * 下拉刷新和上拉加载更多的回调
 */
public interface OnMaterialRefreshListener {

    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    void onLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
