/*
 * A full-width popup that lists strings in a RecyclerView, highlights the entry at
 * mCurrentSelectPosition and reports a tapped entry to OnSelectListener. The constructor builds
 * the content, measures it and fixes the height before the window is shown. The adapter reads
 * mData and mCurrentSelectPosition from the outer class on each bind, so changing the position and
 * notifying the adapter is enough to move the highlight.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class SelectPopupWindow extends PopupWindow {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private TextAdapter mAdapter;
    private OnSelectListener mListener;
    private List<String> mData;
    private int mCurrentSelectPosition = 0;

    public interface OnSelectListener {
        void onSelect(int position, String currentValue);
    }

    public SelectPopupWindow(Context context, List<String> data, int currentPos, OnSelectListener listener) {
        super(context);
        mContext = context;
        mData = data;
        mListener = listener;
        mCurrentSelectPosition = currentPos;
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_one_linkage, null);
        mRecyclerView = (RecyclerView) inflate.findViewById(R.id.rv_one_linkage);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new TextAdapter();
        mRecyclerView.setAdapter(mAdapter);
        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Measures the content first, so the height can be chosen from its natural size in dip.
        AndroidUtils.measureView(inflate);
        int px = AndroidUtils.pxToDip(inflate.getMeasuredHeight());
        // Content taller than 370 dip is capped at 370 dip and scrolls inside the list; shorter
        // content wraps its height.
        if (px > 370) {
            setHeight(AndroidUtils.dipToPx(370.0F));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setFocusable(true);
        // Gives the window a fully transparent background drawable, which PopupWindow uses for
        // touch handling outside the content.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Moves the highlight to another entry; -1 highlights none.
     */
    protected void setCurrentSelectPosition(int position) {
        mCurrentSelectPosition = position;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Scrolls before showing, so the highlighted entry is in view when the popup opens.
        mRecyclerView.scrollToPosition(mCurrentSelectPosition);
        super.showAsDropDown(anchor);
    }

    private class TextAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_single, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            myHolder.tvText.setText(mData.get(position));
            // Only the row whose position equals the stored selection gets the orange text and the
            // check icon; rebinding resets the rest to grey.
            if (position == mCurrentSelectPosition) {
                myHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
                myHolder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                myHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                myHolder.ivSelected.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Records the new selection and closes the window before calling the listener
                    // with the tapped position and its string.
                    mCurrentSelectPosition = position;
                    notifyDataSetChanged();
                    dismiss();
                    mListener.onSelect(position, mData.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null data list shows an empty popup instead of failing.
            return mData == null ? 0 : mData.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvText;
            ImageView ivSelected;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvText = (TextView) itemView.findViewById(R.id.tv_text);
                ivSelected = (ImageView) itemView.findViewById(R.id.iv_selected);
            }
        }
    }
}
