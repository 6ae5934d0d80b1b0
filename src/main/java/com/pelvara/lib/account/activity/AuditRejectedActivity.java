/*
 * Lists registration applicants whose audit was rejected and opens the detail page for one on tap.
 * onCreate adds a spacer header to the list and attaches an AuditResultAdapter. It then fetches
 * "user/pending" with status "4". The response either shows the empty message or hands the items
 * to the adapter. The same items list backs onItemClick, which passes the tapped item to
 * AuditDetailActivity in rejected mode.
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

public class AuditRejectedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * This is the same value as AuditDetailActivity's rejected status and is sent as the query's
     * status parameter.
     */
    public static final String AUDIT_REJECTED_STATUS = "4";
    private LinearLayout emptyLayout;
    private TextView emptyText;
	
	private ListView listView;
	private List<RegisterAuditItemModel> items;
	private AuditResultAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_audit_layout);
		initToolbar2();
		initViews();
		ensureItemsAndAdapter();
		bindAdapter();
		bindItemClick();
		loadAuditList();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview_pending_audit);
        emptyLayout = (LinearLayout) findViewById(R.id.pending_audit_null_ll);
        emptyText = (TextView) findViewById(R.id.audit_null_tv);
        // A plain coloured View is added as the list header, so each row's position is one more
        // than its index in items.
        View emptyView = new View(this);
        emptyView.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        listView.addHeaderView(emptyView);
        setTitle("已拒绝");
    }
    private void loadAuditList() {
        showDialog(getResources().getString(R.string.please_wait));
        PelvaraRestClient.getWithJsonCallback(this, "user/pending",
                Collections.singletonMap("status", AUDIT_REJECTED_STATUS),
                new ResponseCallback<WbgResponse<RegisterAuditListModel>>() {
					@Override
					public void onError(String code, String msg) {
                        Toast.makeText(AuditRejectedActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(WbgResponse<RegisterAuditListModel> response) {
                        RegisterAuditListModel listModel = response.data;
						if (listModel != null) {
                            // A null data field keeps the previous items list, which after
                            // onCreate is empty, so the empty state shows.
                            items = listModel.getItems();
                        }
                        if (items == null || items.size() == 0) {
                            showEmptyState();
                        } else {
                            hideEmptyState();
                            adapter.setData(items);
                        }
					}

					@Override
					public void onFinish() {
                        // The wait dialog shown at the start is dismissed here, not in onError or
                        // onSuccess.
                        dismissDialog();
					}
				});
    }
    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText("没有审核记录");
    }
    private void hideEmptyState() {
        emptyLayout.setVisibility(View.GONE);
        emptyText.setText("");
    }
	private void ensureItemsAndAdapter() {
		if (items == null) {
			// The empty list lets the size check in onSuccess work before any data arrives.
			items = new ArrayList<RegisterAuditItemModel>();
		}
		if (adapter == null) {
			// The adapter starts with no data, and loadAuditList supplies it through setData.
			adapter = new AuditResultAdapter(this, null);
		}
	}
	private void bindAdapter() {
		if (adapter == null) {
			ensureItemsAndAdapter();
		}
		// The header is added in initViews before setAdapter, so it appears above the rows.
		listView.setAdapter(adapter);
	}
	
	private void bindItemClick() {
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AuditDetailActivity.class);
		// 103: rejected page mode of AuditDetailActivity
		intent.putExtra("fromPage", 103);
		// position is offset by the list header
		intent.putExtra("userInfo", items.get(position - 1));
		startActivity(intent);
	}
}
