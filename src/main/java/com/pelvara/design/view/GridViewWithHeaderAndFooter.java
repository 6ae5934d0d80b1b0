/*
 * Wraps any adapter that is set in a private adapter that flattens header rows, the adapter's
 * cells padded out to whole rows, and footer rows into one list of grid positions. Every count and
 * position mapping multiplies by the current column count, so the wrapper is told to recount
 * whenever headers, footers or the column count change, including when auto-fit settles on a count
 * during measurement. The first cell of each header or footer row returns the view inside a
 * container stretched to the grid's content width. The other cells of that row, and the fill cells
 * after the last adapter cell, are invisible placeholders. Changes made by the wrapped adapter
 * reach the grid through the wrapper.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with full-width header views above its cells and footer views below them. Each header
 * or footer takes a whole row: its first cell holds the view at the grid's full width, the
 * other cells of the row are empty. The last row of cells is filled up with empty cells, so the
 * footers start on a row of their own.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Kept in the order added; a header's index times the column count gives its first position.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    /**
     * Null while no adapter is set, so the add and column methods only notify it when it exists.
     */
    private HeaderFooterAdapter wrapper;
    /**
     * Holds the requested count, or the count measured for auto-fit. It stays AUTO_FIT, which is
     * negative, until the first measure, and until then getColumnCount answers 1.
     */
    private int numColumns = AUTO_FIT;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        // The wrapper reads these lists live whenever the grid asks; notifying it makes the grid
        // recount, so a header added after setAdapter still appears.
        headerViews.add(view);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Saved here as well, because the wrapper's arithmetic reads this field and not the grid's
        // own setting.
        this.numColumns = numColumns;
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto-fit the grid knows its column count only once measured.
        int columns = getNumColumns();
        // Example: if auto-fit settles on 4 columns, one header grows from 1 cell to 4 and 7
        // adapter cells round up to 8, so the counts must be recomputed. The inequality check
        // stops an unchanged count from notifying on every measure.
        if (columns > 0 && columns != numColumns) {
            numColumns = columns;
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }
    }

    int getColumnCount() {
        // Never below 1, so the divisions and rounding in the wrapper cannot divide by zero.
        return numColumns > 0 ? numColumns : 1;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the old wrapper from its adapter, so that adapter's later changes no longer
        // reach a wrapper the grid has dropped.
        if (wrapper != null) {
            wrapper.setInner(null);
        }
        // A null adapter leaves no wrapper, so the grid then shows nothing, headers and footers
        // included.
        wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapper);
    }

    /**
     * The grid's cells: header rows, the adapter's cells, the empty cells that complete the last
     * row, then footer rows.
     */
    private class HeaderFooterAdapter implements ListAdapter {

        private final DataSetObservable observable = new DataSetObservable();
        private ListAdapter inner;
        /**
         * Forwards the wrapped adapter's changes and invalidations to the grid's observers, so the
         * grid refreshes as if the wrapper itself had changed.
         */
        private final DataSetObserver innerObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                observable.notifyInvalidated();
            }
        };

        HeaderFooterAdapter(ListAdapter inner) {
            setInner(inner);
        }

        void setInner(ListAdapter adapter) {
            // Unregisters before replacing, so an adapter never holds this observer after being
            // swapped out. A null adapter leaves the wrapper with innerCount 0.
            if (inner != null) {
                inner.unregisterDataSetObserver(innerObserver);
            }
            inner = adapter;
            if (inner != null) {
                inner.registerDataSetObserver(innerObserver);
            }
        }

        void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        private int innerCount() {
            return inner == null ? 0 : inner.getCount();
        }

        private int headerCells() {
            return headerViews.size() * getColumnCount();
        }

        /** Adapter cells plus the empty cells that complete their last row. */
        private int innerCells() {
            int columns = getColumnCount();
            // Rounds up to a whole row. With 3 columns, 7 cells give (7 + 2) / 3 * 3 = 9, which
            // adds two fill cells; 0 cells give 0.
            return (innerCount() + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            // Example: 3 columns, one header, 7 adapter cells and one footer give 3 + 9 + 3 = 15
            // positions.
            return headerCells() + innerCells() + footerViews.size() * getColumnCount();
        }

        /** The header or footer view whose row holds position, or null for the adapter's cells. */
        private View fixedViewAt(int position) {
            int columns = getColumnCount();
            // In that example, positions 0 to 2 map to header 0. Positions 12 to 14 give footer
            // positions 0 to 2, which all map to footer 0, and positions 3 to 11 return null.
            if (position < headerCells()) {
                return headerViews.get(position / columns);
            }
            int footerPosition = position - headerCells() - innerCells();
            if (footerPosition >= 0) {
                return footerViews.get(footerPosition / columns);
            }
            return null;
        }

        private int innerPosition(int position) {
            int innerPosition = position - headerCells();
            // In that example, position 10 gives 7, which is not below the 7 adapter cells, so it
            // is a fill cell and gets -1.
            return innerPosition >= 0 && innerPosition < innerCount() ? innerPosition : -1;
        }

        @Override
        public Object getItem(int position) {
            int innerPosition = innerPosition(position);
            return innerPosition >= 0 ? inner.getItem(innerPosition) : null;
        }

        @Override
        public long getItemId(int position) {
            int innerPosition = innerPosition(position);
            // Adapter cells keep their own ids. Every other position reports -1 here, and getItem
            // returns null for it.
            return innerPosition >= 0 ? inner.getItemId(innerPosition) : -1;
        }

        @Override
        public boolean hasStableIds() {
            // Reports stable ids only when the wrapped adapter does, and false while no adapter is
            // wrapped.
            return inner != null && inner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // Adds two types to the wrapped adapter's. Placeholders use the highest, innerTypes +
            // 1, so a recycled view offered for a placeholder is always another placeholder.
            return (inner == null ? 1 : inner.getViewTypeCount()) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int innerPosition = innerPosition(position);
            if (innerPosition >= 0) {
                return inner.getItemViewType(innerPosition);
            }
            int innerTypes = inner == null ? 1 : inner.getViewTypeCount();
            boolean firstOfRow = position % getColumnCount() == 0;
            // The first cell of a header or footer row gets AdapterView's header-or-footer type,
            // whose views the grid does not recycle. Every other cell outside the adapter is
            // treated as a placeholder.
            return fixedViewAt(position) != null && firstOfRow ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : innerTypes + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int innerPosition = innerPosition(position);
            if (innerPosition >= 0) {
                return inner.getView(innerPosition, convertView, parent);
            }
            View fixedView = fixedViewAt(position);
            if (fixedView != null && position % getColumnCount() == 0) {
                // Reuses the container the view already sits in. convertView is ignored here
                // because views of this type are not recycled.
                FullWidthLayout container = fixedView.getParent() instanceof FullWidthLayout
                        ? (FullWidthLayout) fixedView.getParent() : new FullWidthLayout(parent.getContext());
                // A new container must first take the view from its previous parent, since a view
                // can have only one parent.
                if (fixedView.getParent() != container) {
                    container.removeAllViews();
                    if (fixedView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) fixedView.getParent()).removeView(fixedView);
                    }
                    container.addView(fixedView);
                }
                return container;
            }
            // An empty cell beside a header or footer, or after the last adapter cell.
            PlaceholderView placeholder = convertView instanceof PlaceholderView
                    ? (PlaceholderView) convertView : new PlaceholderView(parent.getContext());
            // This is null for fill cells after the last adapter cell, which therefore measure 0
            // tall. Beside a header or footer it is that row's view.
            placeholder.rowView = fixedView;
            // Invisible keeps the cell's place in the row but draws nothing.
            placeholder.setVisibility(INVISIBLE);
            return placeholder;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because headers, footers and placeholders are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int innerPosition = innerPosition(position);
            // Only adapter cells can be clicked or selected; every other position reports false.
            return innerPosition >= 0 && inner.isEnabled(innerPosition);
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

    /**
     * The cell that holds a header or footer, as wide as the grid's content.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures against the grid's content width instead of the column width the cell is
            // offered, so the view spans its whole row.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            // Until the grid has been measured and has a width, the spec the cell was given is
            // used unchanged.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell; beside a header or footer it is as tall as that row's view.
     */
    private static class PlaceholderView extends View {

        View rowView;

        PlaceholderView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the height from the row view's last measure, so it matches the header only once
            // that view has been measured.
            int height = rowView == null ? 0 : rowView.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
