/*
 * Lets the user pick one feedback module from names passed in the launching Intent and returns its
 * index. The list checks the box of the current selection. Tapping a row stores its index,
 * refreshes the list and finishes with result code 7001 and a chooseResult extra. Leaving with
 * back sets no result, and FeedBackActivity then falls back to the first module.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;

public class FeedBackChooseActivity extends BaseActivity {

    /**
     * Assigned by the generated FeedBackChooseActivity_ViewBinding during ButterKnife.bind.
     */
    @BindView(R.id.recyclerView_feedback_choose)
    RecyclerView recyclerView;
    private FeedBackAdapter adapter;
    private String[] items;
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_choose);
        ButterKnife.bind(this);
        items = getIntent().getStringArrayExtra("list");
        // A missing array becomes empty, so getItemCount and bindItem never read a null list.
        if (items == null) {
            items = new String[0];
        }
        selectedIndex = getIntent().getIntExtra("selectitem", 0);
        // The caller sends -1 when nothing is chosen yet, so the first row is preselected instead.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        initViews();
    }

    private void initViews() {
        initToolbar2();
        setTitle("选择模块");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedBackAdapter();
        // Writes the outer selectedIndex shared by the adapter and the row holders.
        adapter.setSelectedPosition(selectedIndex);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 返回所选模块并关闭页面
     */
    private void finishWithSelection(){
        // Result code 7001 is the one FeedBackActivity.onActivityResult requires before reading
        // chooseResult.
        Intent intent = new Intent();
        intent.putExtra("chooseResult", selectedIndex);
        setResult(7001, intent);
        finish();
    }

    private class FeedBackAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so no layout params from a parent are applied to the row.
            View iteamView = View.inflate(getApplicationContext(), R.layout.item_feedback_item, null);
            return new ViewHolder(iteamView);
        }

        public void bindItemHolder(ViewHolder holder, int position) {
            holder.bindItem(position);
        }


        @Override
        public int getItemCount() {
            // One row per name, so an empty array shows an empty list.
            return items.length;
        }

        public void setSelectedPosition(int position){
            selectedIndex = position;
            notifyDataSetChanged();
        }
    }

    /**
     * An inner class, so it reads items, selectedIndex and adapter from the enclosing activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.select_day_btn)
        CheckBox checkBox;
        @BindView(R.id.content)
        TextView textView;
        @BindView(R.id.dividerLine)
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
        }

        public void bindItem(final int position){
            final String item = items[position];
            textView.setText(item);
            // Only the row at selectedIndex is checked. notifyDataSetChanged rebinds every row,
            // which updates all the boxes.
            checkBox.setChecked(position == selectedIndex);
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A tap stores its index, refreshes the list and returns the result at once,
                    // so the screen closes on the first tap.
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    finishWithSelection();
                }
            });
            // With five items, the row at position 4 hides its divider.
            if(position == adapter.getItemCount() - 1){
                // 最后一条不绘制底部横线
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }

    }
}
