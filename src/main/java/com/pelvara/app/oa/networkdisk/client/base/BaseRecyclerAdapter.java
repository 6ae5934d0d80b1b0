/*
 * Supplies RecyclerView adapters with a nullable backing list, a shared inflater and context, and
 * click-callback types. Each list change, through setItems, addItems or clear, ends with
 * notifyDataSetChanged, except addItems with null data onto an existing list. getItemCount reports
 * 0 when no list is set.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected LayoutInflater inflater;
    /**
     * May be null. It holds the caller's list by reference, so outside changes to that list show
     * here without notification.
     */
    protected List<T> items;
    protected Context context;

    public BaseRecyclerAdapter(Context context) {
        this(context, null);
    }
    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * With no list yet, data itself is adopted, even if null. With a list but null data, the
     * method returns without notifying. Otherwise data is appended.
     */
    public void addItems(List<T> data) {
        if (items == null)
            items = data;
        else if (data == null)
            return;
        else items.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        // With no list, only the notification runs.
        if (items != null)
            items.clear();
        notifyDataSetChanged();
    }

    /**
     * No bounds or null check, so position must lie in 0 to getItemCount()-1.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected OnItemClickListener clickListener;

    protected OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }
}
