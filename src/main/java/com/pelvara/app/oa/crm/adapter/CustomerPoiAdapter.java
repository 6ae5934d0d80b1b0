/*
 * Lists PoiData entries in a single row layout, showing each entry's addressTitle and
 * addressDetail. Tapping a row passes the tapped view and its bound position to the
 * ItemClickListener set through setOnItemClickListener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

public class CustomerPoiAdapter extends RecyclerView.Adapter {

    private List<PoiData> poiList;
    private Context mContext;
    private ItemClickListener itemClickListener;
    public CustomerPoiAdapter(Context context, List<PoiData> list) {
        this.poiList = list;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every row inflates item_customer_poi.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_customer_poi, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PoiData data = poiList.get(position);
        ((MyViewHolder)holder).titleView.setText(data.addressTitle);
        ((MyViewHolder)holder).addressView.setText(data.addressDetail);
        ((MyViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time; before setOnItemClickListener is called, taps
                // are ignored. The position passed on is the index captured when the row was
                // bound.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder never reads from it.
        return poiList == null ? 0 : poiList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView addressView;
        public MyViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in item_customer_poi, because onBindViewHolder sets text on
            // both views without a null check.
            titleView = (TextView) itemView.findViewById(R.id.tv_address_title);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {

        this.itemClickListener = listener;
    }
}
