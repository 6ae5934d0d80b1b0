/*
 * Shows a list of Filter objects using three view types. Hidden filters get an empty placeholder
 * view, filters of type TYPE_SCENE get a scene layout showing only desc, and all others get a
 * search layout with a title and an optional description. Both visible kinds report taps with
 * their bound position to the ItemClickListener. setFilters only swaps the list reference, so the
 * caller has to notify the adapter itself.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

    private List<Filter> filters;
    private ItemClickListener itemClickListener;
    private Context mContext;
    /**
     * These three numbers are the view types. They must stay distinct because onCreateViewHolder
     * tells the layouts apart by comparing against them.
     */
    private int searchType = 0;
    private int sceneType = 1;
    private int hiddenType = 2;
    public FilterAdapter(Context context, List<Filter> list) {
        this.mContext = context;
        this.filters = list;
    }

    /**
     * Replaces the list without calling any notify method, so the rows shown do not change until
     * the adapter is notified.
     */
    public void setFilters(List<Filter> list) {
        this.filters = list;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Filter filter = filters.get(position);
        // The hidden flag is checked first, so a hidden scene filter still gets the empty
        // placeholder instead of the scene layout.
        if (filter.hidden) {
            return hiddenType;
        }
        if (filter.type == Filter.TYPE_SCENE) {
            return sceneType;
        }
        return searchType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        //如果viewType为搜索
        if (viewType == searchType) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_customer_search, parent, false);
            holder = new SearchViewHolder(view);
        } else if (viewType == sceneType){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_scene, parent, false);
            holder = new SceneViewHolder(view);
        } else {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps a bare
            // View. It matches neither instanceof branch in onBindViewHolder, so it gets no
            // content and no click listener.
            holder = new RecyclerView.ViewHolder(new View(mContext)){};
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Filter filter = filters.get(position);
        if (holder instanceof SearchViewHolder) {
            ((SearchViewHolder)holder).titleView.setText(filter.title);
            // A null or empty desc hides the description. VISIBLE is set again in the else branch
            // because a recycled holder may still be GONE.
            if (TextUtils.isEmpty(filter.desc)) {
                ((SearchViewHolder)holder).descView.setVisibility(View.GONE);
            } else {
                ((SearchViewHolder)holder).descView.setVisibility(View.VISIBLE);
                ((SearchViewHolder) holder).descView.setText(filter.desc);
            }

            ((SearchViewHolder)holder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The listener is read at tap time, so taps before setOnItemClickListener are
                    // ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        } else if (holder instanceof SceneViewHolder) {
            ((SceneViewHolder) holder).descView.setText(filter.desc);
            ((SceneViewHolder)holder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.sizeOf(filters);
    }

    private static class SearchViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView descView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    private static class SceneViewHolder extends RecyclerView.ViewHolder{

        public TextView descView;

        public SceneViewHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
