/*
 * Holds the page list the pager draws and the two layout ids it inflates. The pager reads counts
 * and binds views through this class. During a drag it calls moveItem and movePage with the same
 * remove-then-insert indices it applied to the views, so data order follows view order. refresh()
 * rebuilds the pager from the current data.
 */
package com.pelvara.app.oa.projects.draggedviewpager;

import android.view.View;

import com.pelvara.app.oa.projects.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * DraggedViewPager 的数据：每页是一个 T1，页里的每一项是一个 T2。页布局里须有 id 为 dvp_scroll_view 的
 * ScrollView，项排在其中的竖直列表里。
 */
public abstract class DraggedViewPagerAdapter<T1 extends Page<T2>, T2> {

    private List<T1> pages;
    private int pageLayoutId;
    private int itemLayoutId;
    private DraggedViewPager pager;

    public DraggedViewPagerAdapter(List<T1> pages, int pageLayoutId, int itemLayoutId) {
        // A null list becomes an empty one, giving zero pages.
        this.pages = pages == null ? new ArrayList<T1>() : pages;
        this.pageLayoutId = pageLayoutId;
        this.itemLayoutId = itemLayoutId;
    }

    public abstract void bindPageView(View view, int position);

    public abstract void bindItemView(View view, int pagePosition, int listPosition);

    /**
     * Returns the held list itself, so page reorders from drags show up in it.
     */
    public List<T1> getBoards() {
        return pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    public T1 getPage(int position) {
        return pages.get(position);
    }

    public int getItemCount(int pagePosition) {
        List<T2> data = getPage(pagePosition).getData();
        return data == null ? 0 : data.size();
    }

    public T2 getItem(int pagePosition, int listPosition) {
        return getPage(pagePosition).getData().get(listPosition);
    }

    public int getPageLayoutId() {
        return pageLayoutId;
    }

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    /**
     * 把一项从一页移到另一页（或同页的另一位置）
     */
    void moveItem(int fromPage, int fromPos, int toPage, int toPos) {
        // For a same-page move, toPos is the index after removal; the source page's data must be
        // non-null.
        T2 item = getPage(fromPage).getData().remove(fromPos);
        List<T2> target = getPage(toPage).getData();
        if (target == null) {
            target = new ArrayList<>();
            getPage(toPage).setData(target);
        }
        target.add(Math.min(toPos, target.size()), item);
    }

    void movePage(int fromPage, int toPage) {
        T1 page = pages.remove(fromPage);
        pages.add(toPage, page);
    }

    void attach(DraggedViewPager pager) {
        this.pager = pager;
    }

    /**
     * 按当前数据重新绘制所有页
     */
    public void refresh() {
        if (pager != null) {
            pager.notifyDataSetChanged();
        }
    }
}
