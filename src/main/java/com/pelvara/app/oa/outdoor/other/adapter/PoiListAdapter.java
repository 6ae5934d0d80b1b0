/*
 * Lists PoiData locations and marks at most one selected row with an icon. selectedPosition starts
 * at -1, and the constructors can set an initial selection or hide the mark. When a row is tapped,
 * its click handler stores that row's adapter position as the selection, reports the tap to the
 * inherited onItemClickListener, then calls notifyDataSetChanged so every row rebinds. On rebind,
 * bindItem shows the icon only on the row whose position matches the selection.
 */
package com.pelvara.app.oa.outdoor.other.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.List;

public class PoiListAdapter extends BaseRecyclerAdapter {


    private Context context;
    private List<PoiData> items;
    /**
     * The value -1 means no selection, because no bound position equals it.
     */
    private int selectedPosition = -1;
    /**
     * When false, no row shows the select icon, whatever selectedPosition holds.
     */
    private boolean selectMarkVisible = true;


    public PoiListAdapter(Context context, List<PoiData> items) {
        this.context = context;
        this.items = items;
    }

    public PoiListAdapter(Context context, List<PoiData> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    public PoiListAdapter(Context context, List<PoiData> items,
                          boolean selectMarkVisible) {
        this.context = context;
        this.items = items;
        this.selectMarkVisible = selectMarkVisible;
    }


    static class PoiViewHolder extends RecyclerView.ViewHolder {
        TextView addressTitle;
        TextView addressDetail;
        ImageView selectIcon;

        public PoiViewHolder(View itemView) {
            super(itemView);
            addressTitle = (TextView) itemView.findViewById(R.id.text_location_title);
            addressDetail = (TextView) itemView.findViewById(R.id.text_location_address);
            selectIcon = (ImageView) itemView.findViewById(R.id.image_location_select);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PoiViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PoiViewHolder createHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.location_address_item, parent, false);
        return new PoiViewHolder(view);
    }

    public void bindItem(final PoiViewHolder holder, final int position) {

        // Positions past the end of the list return without touching the holder.
        if (position >= ListUtils.sizeOf(items)) {
            return;
        }

        PoiData item = items.get(position);
        // A null entry leaves the row's views as they were.
        if (item == null) {
            return;
        }
        //如果是当前位置，要显示“当前位置：”
        if (item.isLocation) {
            // With an empty title the current-location row shows only the current-location
            // label.
            if (!TextUtils.isEmpty(item.addressTitle))
                holder.addressTitle.setText("当前位置:" + item.addressTitle);
            else
                holder.addressTitle.setText("当前位置");
        } else {
            holder.addressTitle.setText(item.addressTitle);
        }

        holder.addressDetail.setText(item.addressDetail);
        // The icon is reset to INVISIBLE first so it keeps its space. For example, with
        // selectedPosition 2 and the mark enabled, only row 2 turns VISIBLE.
        holder.selectIcon.setVisibility(View.INVISIBLE);
        if (position == selectedPosition && selectMarkVisible) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the listener runs, so a listener that calls
                // getSelectedPosition sees the new row.
                selectedPosition = holder.getAdapterPosition();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
                // A full refresh rebinds the previously selected row, which clears its icon.
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectMarkVisible(boolean selectMarkVisible) {
        this.selectMarkVisible = selectMarkVisible;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public PoiData getItem(int position) {
        // Reads straight from the list, so position must lie in 0 to getItemCount()-1.
        return items.get(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not notify the adapter, so the icon moves only on the next bind or when the caller
        // notifies.
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
