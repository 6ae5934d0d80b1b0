package com.pelvara.design.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of {@link RecyclerCommonAdapter}: looks a child view up once by id and keeps it.
 */
public class ViewCacheHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewCacheHolder(View itemView) {
        super(itemView);
    }

    /**
     * The child with the given id, cast to the type the caller assigns it to; null if the row has
     * no such child.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    public TextView findTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView findImageView(int viewId) {
        return getView(viewId);
    }

    /**
     * The row's root view.
     */
    public View getItemView() {
        return itemView;
    }

    /**
     * The row's root view (same as {@link #getItemView()}).
     */
    public View getRootView() {
        return itemView;
    }
}
