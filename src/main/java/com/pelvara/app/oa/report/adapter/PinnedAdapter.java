/*
 * Flattens sections into one RecyclerView list in which each section's header takes a position,
 * followed by that section's data rows. addSection records the header in a SparseArray keyed by
 * position and puts a null placeholder into items at the same position, so items.size() counts
 * headers and rows alike. getItemViewType reports TYPE_HEADER for recorded positions and defers to
 * the subclass otherwise, and binding picks the matching abstract method.
 */
package com.pelvara.app.oa.report.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段列表适配器：每个分段先占一个头部位置，随后是该分段的数据项。
 */
public abstract class PinnedAdapter<P, D, DVH extends RecyclerView.ViewHolder, PDH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter {
    /**
     * Integer.MIN_VALUE marks header rows, so getDataItemViewType must not return this value.
     */
    public static final int TYPE_HEADER = Integer.MIN_VALUE;
    private List<D> items = new ArrayList<>();
    private SparseArray<P> headers = new SparseArray<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? createHeaderViewHolder(parent, viewType)
                : createDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (TYPE_HEADER == getItemViewType(position)) {
            bindHeaderViewHolder((PDH) holder, position, headers.get(position));
        } else {
            // Data positions index items directly, counting header placeholders, so the position
            // passed on is absolute.
            bindDataViewHolder((DVH) holder, position, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return headers.indexOfKey(position) < 0 ? getDataItemViewType(position) : TYPE_HEADER;
    }

    /**
     * 添加一个分区列表
     *
     * @param header 该分区的头部
     * @param data   该分区的数据列表
     */
    public void addSection(P header, List<D> data) {
        if (data != null) {
            // Example: sections A with [x, y] and B with [z] give items [null, x, y, null, z],
            // headers at positions 0 and 3, and a count of 5. A null data list adds neither a
            // header nor a placeholder.
            headers.append(items.size(), header); //开始位置
            items.add(null);
            items.addAll(data);
        }
    }

    public void clear() {
        items.clear();
        headers.clear();
    }

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    public abstract void bindHeaderViewHolder(PDH holder, int position, P header);

    public abstract void bindDataViewHolder(DVH holder, int position, D data);

    public abstract int getDataItemViewType(int position);
}
