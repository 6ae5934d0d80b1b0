/*
 * Shows every adapter item as a direct child of this LinearLayout, with no scrolling or recycling.
 * notifyDataSetChanged matches the child count to the adapter's count and rebinds items through
 * view holders that the adapter caches by position.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NestedListView extends LinearLayout {

    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private NestedAdapter mAdapter;

    public void setAdapter(NestedAdapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    /**
     * Extra children are removed from the end. Existing positions are rebound in place through
     * their cached holder, and new positions get their holder's view appended. A null adapter or a
     * zero count clears every child; for example, 5 children and 3 items remove views 3–4 and
     * rebind 0–2.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            if (mAdapter.getCount() > 0) {
                if (mAdapter.getCount() < this.getChildCount()) {
                    this.removeViews(mAdapter.getCount(), this.getChildCount() - mAdapter.getCount());
                }
                for (int position = 0; position < mAdapter.getCount(); position++) {
                    if (position < getChildCount()) {
                        // The return value is dropped: bindView updates the holder's view, which
                        // is expected to be the child already at this position.
                        mAdapter.getItemView(position);

                    } else {
                        View view = mAdapter.getItemView(position);
                        this.addView(view);
                    }
                }
            } else {
                this.removeAllViews();
            }
        } else {
            this.removeAllViews();
        }
    }


    public static abstract class ViewHolder {
        private View view;

        public ViewHolder(View view) {
            this.view = view;
        }

        public View getView() {
            return this.view;
        }
    }

    public static abstract class NestedAdapter<T, VH extends NestedListView.ViewHolder> {
        protected Context context;
        protected List<T> items;
        protected LayoutInflater inflater;
        /**
         * Holders are keyed by position and never evicted, so a position keeps the same holder
         * across refreshes even after the count shrinks.
         */
        private Map<Integer, VH> holders;

        /**
         * Does not refresh the list; call notifyDataSetChanged on the NestedListView afterwards.
         */
        public void setItems(List<T> items) {
            this.items = items;
        }

        public NestedAdapter(Context context, List<T> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            holders = new LinkedHashMap<>();
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Creates a holder the first time a position is seen, then binds it.
         */
        private View getItemView(int position) {
            if (holders.get(position) == null) {
                holders.put(position, createViewHolder());
            }

            return bindView(holders.get(position), position);
        }

        /**
         * Must return a new holder with its own view on every call, because each position's view
         * is added as a separate child.
         */
        public abstract VH createViewHolder();


        /**
         * The default just returns the holder's view; subclasses override it to fill the view for
         * the item at position.
         */
        public View bindView(VH holder, int position) {
            return holder.getView();
        }

    }

}
