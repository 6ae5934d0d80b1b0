/*
 * Lists outdoor records as rows that show a title, a smart-formatted creation time, an optional
 * address and a type icon. Taps are passed to the base adapter's clickListener with the row
 * position. onCreateViewHolder and onBindViewHolder route to createItemHolder and bindItemView,
 * and the holder fills its views through ButterKnife.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

public class ODAssociateOutdoorAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ODAssociateOutdoorAdapter(Context context) {
        super(context);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.od_plan_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItemView(ViewHolder holder, final int position) {
        // The cast assumes every item in the base adapter is an OutdoorDetail.
        OutdoorDetail item = (OutdoorDetail) getItem(position);
        holder.mTitleTV.setText(item.title);
        holder.mTimeTV.setText(DateUtils.formatSmartDate(item.createdAt));
        // With no address the text view is cleared so a reused row shows nothing.
        if (!TextUtils.isEmpty(item.poi)) {
            // A label is placed before the address text.
            holder.mPlaceTV.setText("地址 "+item.poi);
        } else {
            holder.mPlaceTV.setText("");
        }

        // Only types 1 and 2 set an icon; any other type clears the background of the reused row.
        if (item.outdoorType == 1) {
            holder.mTypeImage.setBackgroundResource(R.drawable.icon_outdoor_type_1);
        } else if (item.outdoorType == 2) {
            holder.mTypeImage.setBackgroundResource(R.drawable.icon_outdoor_type_2);
        } else {
            holder.mTypeImage.setBackgroundResource(0);
        }

        // A new listener is set on each bind and captures the position current at bind time.
        holder.mView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * An inner class, because it reads the outer adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mTimeTV)
        TextView mPlaceTV;
        @BindView(R.id.mTypeImage)
        ImageView mTypeImage;
        @BindView(R.id.mStatusTV)
        TextView mTimeTV;
        @BindView(R.id.mTitleTV)
        TextView mTitleTV;
        @BindView(R.id.mLinear)
        View mView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // After binding, the icon and time views are forced visible and the time is styled
            // grey at 10 scaled pixels for every row.
            mTypeImage.setVisibility(View.VISIBLE);
            mTimeTV.setVisibility(View.VISIBLE);
            mTimeTV.setTextColor(context.getResources().getColor(R.color.color_999999));
            mTimeTV.setTextSize(10);
        }
    }
}
