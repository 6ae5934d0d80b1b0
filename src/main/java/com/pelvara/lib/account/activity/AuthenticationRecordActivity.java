/*
 * Lists the user's past second-step verifications in a pull-to-refresh list that can load more
 * rows. One request method serves the first load, refresh and load-more, sending the current
 * offset and a page size of 20, and its callback appends to the records list that the adapter
 * reads directly. After each non-empty response offset equals the number of rows held, and refresh
 * resets it to 0 so the next response replaces the list.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.AuthRecordResponse;
import com.pelvara.lib.account.model.SecurityConstant;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 二次认证记录
 */
public class AuthenticationRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    private RecyclerView recordList;

    private RecordAdapter adapter;

    private CustomSwipeRefreshView swipeLayout;

    private EmptyView emptyView;

    /**
     * Shared with RecordAdapter, which binds and counts straight from this list.
     */
    private List<AuthRecordResponse.AuthRecord> records = new ArrayList<>();

    /**
     * Offset of the next page; each successful page sets it to records.size().
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_authentication_record_activity);

        initToolbar2();
        setTitle(R.string.auth_list);

        swipeLayout = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        swipeLayout.setOnLoadListener(this);
        swipeLayout.setOnRefreshListener(this);

        recordList = (RecyclerView) findViewById(R.id.auth_record_list);

        recordList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordAdapter();
        recordList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        swipeLayout.showLoading();
        loadRecords();
    }

    @Override
    public void onRefresh() {
        // Old rows stay on screen until the response arrives, where offset 0 clears them.
        offset = 0;
        loadRecords();
    }

    @Override
    public void onLoad() {
        // Load-more reuses the current offset, so it asks for the rows after those already held.
        loadRecords();
    }

    private void loadRecords() {
        final int requestOffset = offset;
        // "source" is always 3 and "limit" always 20 here.
        PelvaraRestClient.getBuilder("security/secondly/verification/history")
                .context(this)
                .addParam("source", String.valueOf(3))
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", "20")
                .execute(new ResponseCallback<WbgResponse<AuthRecordResponse>>() {

                    @Override
                    public void onSuccess(WbgResponse<AuthRecordResponse> response) {
                        super.onSuccess(response);
                        // A response for an offset that is no longer current is dropped.
                        if (requestOffset == offset && response != null && response.data != null && response.data.data != null) {
                            // An empty first page shows the empty view and leaves records
                            // untouched; any other page shows the list.
                            if (offset == 0 && response.data.data.isEmpty()) {
                                recordList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                recordList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                // 刷新时从第一页重新加载，先清掉旧数据
                                if (offset == 0) {
                                    records.clear();
                                }
                                records.addAll(response.data.data);
                                adapter.notifyDataSetChanged();
                                // Example: 20 rows on the first page give offset 20, a second page
                                // of 7 gives 27, and an empty third page sets the footer to TheEnd
                                // without moving offset.
                                offset = records.size();

                                // Only an empty page sets TheEnd; a short but non-empty page keeps
                                // the footer Normal, so a further load can still be asked for.
                                if (response.data.data.isEmpty()) {
                                    swipeLayout.setState(LoadingFooter.State.TheEnd);
                                } else {
                                    swipeLayout.setState(LoadingFooter.State.Normal);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hides the loading indicator shown in onCreate or by the refresh gesture.
                        swipeLayout.dissmissLoading();
                    }
                });
    }

    private class RecordAdapter extends BaseRecyclerAdapter {


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecord((RecordViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecordHolder(parent, viewType);
        }

        public RecordViewHolder createRecordHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(AuthenticationRecordActivity.this).inflate(R.layout.auth_record_list_item_layout, parent, false);
            RecordViewHolder holder = new RecordViewHolder(v);
            return holder;
        }

        public void bindRecord(RecordViewHolder holder, int position) {
            // Rows map one to one onto records.
            AuthRecordResponse.AuthRecord record = records.get(position);
            holder.deviceNameView.setText(record.deviceName);
            // The second line shows the text SecurityConstant.source2Moudle gives for the record's
            // source.
            holder.contentView.setText(SecurityConstant.source2Moudle(record.source));
        }

        @Override
        public int getItemCount() {
            return records == null ? 0 : records.size();
        }
    }

    private static class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView deviceNameView;

        private TextView contentView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            deviceNameView = (TextView) itemView.findViewById(R.id.auth_device_name);
            contentView = (TextView) itemView.findViewById(R.id.auth_content);
        }
    }
}
