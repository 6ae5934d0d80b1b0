package com.pelvara.design.widget.recyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over a list where each row is one layout: subclasses give the layout and fill a
 * {@link ViewCacheHolder}. A tap on a row reports the row's position as a string.
 */
public abstract class RecyclerCommonAdapter extends RecyclerView.Adapter<ViewCacheHolder> {

    protected final List<?> data;
    protected final Activity activity;
    protected final LayoutInflater inflater;
    private OnCommonItemClickListener onItemClickListener;

    public RecyclerCommonAdapter(List<?> data, Activity activity) {
        this.data = data;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * The layout of a row of the given view type.
     */
    public abstract int getItemLayoutId(int viewType);

    /**
     * Fills the row at position.
     */
    public abstract void bindItemView(ViewCacheHolder holder, int position);

    public void setOnItemClickListener(OnCommonItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewCacheHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewCacheHolder holder = new ViewCacheHolder(inflater.inflate(getItemLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null && v.getTag() != null) {
                    onItemClickListener.onItemClick(v, (String) v.getTag());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewCacheHolder holder, int position) {
        holder.itemView.setTag(String.valueOf(position));
        bindItemView(holder, position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public interface OnCommonItemClickListener {
        void onItemClick(View view, String position);
    }
}
