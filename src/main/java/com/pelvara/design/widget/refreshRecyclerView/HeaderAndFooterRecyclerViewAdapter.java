/*
 * Presents one list of positions made of the header views, then the wrapped adapter's rows, then
 * the footer views, and sends each position to the matching part. Positions below the header count
 * are headers. The next getInnerItemCount() positions go to the inner adapter at position minus
 * the header count, and the rest are footers. For example, with 2 headers, 5 rows and 1 footer,
 * position 6 is inner row 4 and position 7 is the footer. Header and footer positions share two
 * reserved view types whose holders are empty frames, and bind moves the real view into the frame.
 * Every change to the header or footer lists, and every setAdapter call, triggers a full
 * notifyDataSetChanged.
 */
package com.pelvara.design.widget.refreshRecyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and shows header views before its rows and footer views after them. The
 * inner adapter keeps its own positions; its change notifications are passed on shifted by the
 * number of headers.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both reserved types sit at the bottom of the int range. An inner adapter view type equal to
     * either one would be taken for a header or footer by onCreateViewHolder and would get a bare
     * frame.
     */
    static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE + 1;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    /**
     * Registered only on the current inner adapter, by setAdapter. It forwards inner changes to
     * this adapter's observers, offset by the header count read at the time of each callback.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // The header count is read once so every moved item gets the same offset. With 1
            // header, moving 2 items from 3 to 7 sends moves 4 to 8 and 5 to 9.
            int headers = getHeaderViewsCount();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headers + i, toPosition + headers + i);
            }
        }
    };

    public HeaderAndFooterRecyclerViewAdapter() {
    }

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        setAdapter(innerAdapter);
    }

    /**
     * Replaces the wrapped adapter; the headers and footers stay.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Unregistering first stops the old adapter's later changes from reaching this adapter's
        // observers.
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        innerAdapter = adapter;
        if (innerAdapter != null) {
            innerAdapter.registerAdapterDataObserver(dataObserver);
        }
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public void addHeaderView(View header) {
        if (header == null) {
            throw new IllegalArgumentException("header is null");
        }
        headerViews.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footer == null) {
            throw new IllegalArgumentException("footer is null");
        }
        footerViews.add(footer);
        notifyDataSetChanged();
    }

    /**
     * Only the first equal entry is dropped. A view that is not in the list leaves it unchanged
     * but still triggers a full refresh.
     */
    public void removeHeaderView(View view) {
        headerViews.remove(view);
        notifyDataSetChanged();
    }

    public void removeHeaderViews() {
        headerViews.clear();
        notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        footerViews.remove(view);
        notifyDataSetChanged();
    }

    /**
     * The first footer view, or null without footers.
     */
    public View getFooterView() {
        return footerViews.isEmpty() ? null : footerViews.get(0);
    }

    /**
     * The first header view, or null without headers.
     */
    public View getHeaderView() {
        return headerViews.isEmpty() ? null : headerViews.get(0);
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    public int getInnerItemCount() {
        return innerAdapter == null ? 0 : innerAdapter.getItemCount();
    }

    /**
     * Header positions run from 0 to the header count minus 1.
     */
    public boolean isHeader(int position) {
        return position >= 0 && position < headerViews.size();
    }

    public boolean isFooter(int position) {
        // The footer range starts right after the last inner row and ends before getItemCount().
        // With 2 headers, 5 inner rows and 1 footer, only position 7 is a footer.
        return position >= headerViews.size() + getInnerItemCount() && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getInnerItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER_VIEW;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER_VIEW;
        }
        // The inner adapter is asked with its own position, without the header offset.
        return innerAdapter.getItemViewType(position - headerViews.size());
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position) || isFooter(position)) {
            // Header and footer rows report no stable id.
            return RecyclerView.NO_ID;
        }
        return innerAdapter.getItemId(position - headerViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER_VIEW || viewType == TYPE_FOOTER_VIEW) {
            // Headers and footers come and go, so each holder is a frame that takes the view of
            // its position when bound.
            FrameLayout frame = new FrameLayout(parent.getContext());
            // Full width and content height, so the view later placed in the frame decides the row
            // height.
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(frame);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header index is the position itself. The footer index subtracts headers and inner
        // rows, so with 2 headers and 5 rows, position 7 is footer 0. The cast holds because
        // onCreateViewHolder builds this holder type for both reserved types.
        if (isHeader(position)) {
            ((ViewHolder) holder).bind(headerViews.get(position));
        } else if (isFooter(position)) {
            ((ViewHolder) holder).bind(footerViews.get(position - headerViews.size() - getInnerItemCount()));
        } else {
            innerAdapter.onBindViewHolder(holder, position - headerViews.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read when the adapter is attached. A layout manager set afterwards
        // does not get the full-row span lookup from this code.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Headers and footers take a whole row of a grid.
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            // The previous lookup is kept and asked for inner rows with the inner position, so the
            // inner adapter's own span sizes stay as they were.
            final GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeader(position) || isFooter(position)) {
                        return gridManager.getSpanCount();
                    }
                    return lookup.getSpanSize(position - headerViews.size());
                }
            });
        }
    }

    /**
     * Holder for both headers and footers; its itemView is the frame built in onCreateViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        void bind(View view) {
            FrameLayout frame = (FrameLayout) itemView;
            // The view is already in this frame, so the remove and add steps are skipped.
            if (view.getParent() == frame) {
                return;
            }
            // A frame holds one view, so any earlier one is cleared. The view is then detached
            // from its current parent, for example another recycled frame, because a view that
            // still has a parent cannot be added again.
            frame.removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.addView(view);
        }
    }
}
