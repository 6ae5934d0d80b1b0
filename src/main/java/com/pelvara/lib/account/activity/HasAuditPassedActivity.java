/*
 * Shows the register-audit records that the server returns for status "1" in a ListView, and shows
 * an empty-state panel when there are none. onCreate builds the views, creates the backing list
 * and adapter, attaches them and installs the click listener before it requests data, so the
 * response callback always has an adapter to fill. A tap opens AuditDetailActivity with the tapped
 * record, using a position shifted by one to account for the divider header added in initViews.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.AuditResultAdapter;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.account.model.RegisterAuditListModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HasAuditPassedActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Sent as the "status" query value to user/pending to choose which records the list shows.
     */
    public static final String HAS_AUDIT_PASSED_STATUS = "1";

    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AuditResultAdapter adapter;
    /**
     * Replaced by the server's list on success and read by onItemClick, so it must stay the same
     * list the adapter is showing.
     */
    private List<RegisterAuditItemModel> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_audit_layout);
        initToolbar2();
        initViews();
        // 初始化数据
        initData();
        // 设置adapter
        setupAdapter();
        // 设置监听
        setItemListener();
        loadAuditList();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview_pending_audit);
        emptyLayout = (LinearLayout) findViewById(R.id.pending_audit_null_ll);
        emptyText = (TextView) findViewById(R.id.audit_null_tv);
        View divide = new View(this);
        divide.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        // The header takes list position 0, which is why onItemClick subtracts one before indexing
        // items.
        listView.addHeaderView(divide);
        setTitle("已通过");
    }

    private void loadAuditList() {
        // The dialog opened here is closed in onFinish, so it goes away after both success and
        // error.
        showDialog(getResources().getString(R.string.please_wait));
        PelvaraRestClient.getWithJsonCallback(this, "user/pending",
                Collections.singletonMap("status", HAS_AUDIT_PASSED_STATUS),
                new ResponseCallback<WbgResponse<RegisterAuditListModel>>() {
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(HasAuditPassedActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditListModel> response) {
                        RegisterAuditListModel model = response.data;
                        // When data is null, items keeps its earlier value (the empty list from
                        // initData on first load), so the empty view is shown.
                        if (null != model) {
                            items = model.getItems();
                        }
                        if (null == items || 0 == items.size()) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                            // The adapter was created around the initial list, so it has to be
                            // handed the new list reference here to display it.
                            adapter.setData(items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText("没有审核记录");
    }

    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
        emptyText.setText("");
    }

    /**
     * Creates only what is missing, so a second call from setupAdapter never replaces an existing
     * list or adapter.
     */
    private void initData() {
        if (null == items) {
            items = new ArrayList<>();
        }
        if (null == adapter) {
            adapter = new AuditResultAdapter(this, items);
        }
    }

    private void setupAdapter(){
        // Guards against being called before initData, so setAdapter is never given null.
        if (null == adapter) {
            initData();
        }
        listView.setAdapter(adapter);
    }

    private void setItemListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AuditDetailActivity.class);
        intent.putExtra("fromPage", 102);
        // 减去列表头部视图的位置
        intent.putExtra("userInfo", items.get(position - 1));
        startActivity(intent);
    }
}
