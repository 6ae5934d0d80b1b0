/*
 * Bottom popup that lists candidate addresses (PoiData) for a company and lets the user pick one
 * before going on to the location screen. selectedAddressIndex is shared state. The inner adapter
 * reads it to tick one row's checkbox and writes it when a row or its checkbox is tapped. The
 * next-step button reads it to choose which PoiData to pass, together with companyName, to
 * ClueLocationActivity. The close icon only dismisses the window; the next-step button starts the
 * activity without dismissing it.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.ClueLocationActivity;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class ClueAddressPopupWindow extends PopupWindow {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private List<PoiData> mList;
    private ImageView mIvClose;
    private Button mBtnNextStep;
    /**
     * Index into mList of the ticked row. It starts at 0, so the first address is already selected
     * before any tap.
     */
    private int selectedAddressIndex = 0;

    public ClueAddressPopupWindow(final Context context, List<PoiData> list, String companyName) {
        this.mContext = context;
        mList = list;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_clue_address, null);
        mIvClose = (ImageView) contentView.findViewById(R.id.iv_close);
        mBtnNextStep = (Button) contentView.findViewById(R.id.btn_next_step);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_address);
        mIvClose.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        mBtnNextStep.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The selection is read when the button is tapped, so the last row the user picked
                // is the one sent to the next screen.
                PoiData data = mList.get(selectedAddressIndex);
                mContext.startActivity(ClueLocationActivity.buildIntent(mContext, companyName, data));
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(new ClueAddressAdapter());
        // Draws dividers between rows, tinted with color_e6e6e6 and given margins of 16 dp, 0, 0,
        // 0 through setMargins.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, 1);
        itemDecoration.setColor(context.getResources().getColor(R.color.color_e6e6e6));
        itemDecoration.setMargins(AndroidUtils.dipToPx(16), 0, 0, 0);
        mRecyclerView.addItemDecoration(itemDecoration);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window wraps the list's height; no height cap is applied here.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }

    /**
     * Adapter with no data of its own. It reads mList for rows and selectedAddressIndex for which
     * row is ticked.
     */
    private class ClueAddressAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_clue_address, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every holder comes from onCreateViewHolder as a MyViewHolder, so this branch runs on
            // each bind.
            if (holder instanceof MyViewHolder) {
                PoiData data = mList.get(position);
                MyViewHolder viewHolder = (MyViewHolder) holder;
                // Each bind sets the tick from the shared index, so a recycled row never keeps the
                // tick of the row it showed before.
                viewHolder.cbSelected.setChecked(position == selectedAddressIndex);
                viewHolder.tvAddress.setText(data.addressDetail);
                viewHolder.itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        selected(position);
                    }
                });
                // The checkbox handles its own taps, so it needs its own listener. Routing that
                // tap to selected makes the rebind reset the box from selectedAddressIndex instead
                // of leaving whatever state the tap toggled it to.
                viewHolder.cbSelected.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        selected(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.sizeOf(mList);
        }

        /**
         * Moves the selection and rebinds only the old and new rows. For example, going from 0 to
         * 3 rebinds rows 0 and 3, clearing the tick on 0 and setting it on 3. The old index is
         * saved first, because the assignment overwrites it. Tapping the row that is already
         * selected notifies the same index twice, which just rebinds it.
         */
        private void selected(int position) {
            int lastSelectedIndex = selectedAddressIndex;
            selectedAddressIndex = position;
            notifyItemChanged(lastSelectedIndex);
            notifyItemChanged(selectedAddressIndex);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private CheckBox cbSelected;
            private TextView tvAddress;

            public MyViewHolder(View itemView) {
                super(itemView);
                cbSelected = (CheckBox) itemView.findViewById(R.id.cb_select);
                tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            }
        }
    }

}
