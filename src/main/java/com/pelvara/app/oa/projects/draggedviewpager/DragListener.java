/*
 * Defines the callbacks a drag reports: its start, its end, and each page or item move with old
 * and new indices.
 */
package com.pelvara.app.oa.projects.draggedviewpager;

/**
 * 拖动过程的回调：开始、页移动、项移动、结束
 */
public interface DragListener {

    void onDragStarted();

    void onDragEnded();

    void onPageMoved(int fromPage, int toPage);

    void onItemMoved(int fromPage, int fromPos, int toPage, int toPos);
}
