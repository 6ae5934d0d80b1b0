package com.pelvara.app.oa.projects.draggedviewpager;

/**
 * 决定某一页能否被拖动、能否放到某一页的位置上
 */
public interface PageDragSetting {

    boolean canDragPage(int position);

    boolean canDropPage(int position);
}
