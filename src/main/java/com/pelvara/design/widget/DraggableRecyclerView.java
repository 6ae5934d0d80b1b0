package com.pelvara.design.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag-to-reorder and swipe-to-dismiss for list rows: an {@link ItemTouchHelper} callback that
 * hands the moves to the adapter.
 */
public final class DraggableRecyclerView {

    private DraggableRecyclerView() {
    }

    /**
     * What an adapter does when its rows are dragged.
     */
    public interface DraggableItemListener {
        /** The row at fromPosition was dragged onto toPosition. */
        void onItemMove(int fromPosition, int toPosition);

        /** The row at position was swiped away. */
        default void onItemDismiss(int position) {
        }

        /** The row at position was picked up. */
        default void onItemSelected(int position) {
        }
    }

    /**
     * Long press picks a row up and drags it (up and down in a list, every way in a grid); a
     * swipe sideways dismisses it. Both can be turned off.
     */
    public static class CustomItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final DraggableItemListener listener;
        private boolean dragEnabled = true;
        private boolean swipeEnabled = true;

        public CustomItemTouchHelperCallback(DraggableItemListener listener) {
            this.listener = listener;
        }

        public void setDragEnabled(boolean dragEnabled) {
            this.dragEnabled = dragEnabled;
        }

        public void setSwipeEnabled(boolean swipeEnabled) {
            this.swipeEnabled = swipeEnabled;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return dragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int dragFlags;
            if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            listener.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                listener.onItemSelected(viewHolder.getAdapterPosition());
            }
        }
    }
}
