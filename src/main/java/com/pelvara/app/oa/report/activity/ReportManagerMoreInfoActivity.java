/*
 * Lists the users who did or did not submit a report of one type for one date. The viewer can open
 * a user's contact card, or send a reminder to someone who has not submitted. The caller passes
 * flag, date, type, count and a date description through actionStartActivity. onCreate reads them,
 * sets the title from count and flag, and requests the user list. The response is parsed into a
 * ReportManagerModel and shown through an adapter wrapped for headers and footers, and clicks look
 * users up in the part of the model that matches flag.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportTypeLabels;
import com.pelvara.app.oa.report.adapter.ReportManagerMoreInfoAdapter;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 日报详情页面、提交情况、未提交情况
 */
public class ReportManagerMoreInfoActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private long date;
    private int flag;
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give flag 0, date 0 and type 1.
        flag = getIntent().getIntExtra("flag",0);
        date = getIntent().getLongExtra("date",0);
        type = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.report_manager_more_info);
        initToolbar2();
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int count = getIntent().getIntExtra("count",0);
        // 1000: 未提交列表
        if (flag == 1000) {
            setTitle(String.format(getString(R.string.uncommitedNum), count));
        } else {
            setTitle(String.format(getString(R.string.commitedNum), count));
        }
        loadStatistics(flag);
    }

    /**
     * The parameter shadows the field of the same name, so the request uses the value passed in;
     * onCreate passes the field itself.
     */
    private void loadStatistics(int flag) {
        showDialog();
        HashMap<String,String> params = new HashMap<>(5);
        params.put("type", String.valueOf(type));
        params.put("reportDate", String.valueOf(date));
        // 1001: 已提交列表
        params.put("commit", flag == 1001 ? "1" : "0");
        PelvaraRestClient.getWithCallbacks(this, "reports/statistics/users",params, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String errMsg, JSONObject responseObj) {
                ReportManagerModel report = JsonUtils.fromJson(responseObj.toString(),ReportManagerModel.class);
                showReport(report);
                // The progress dialog is closed on both success and failure.
                dismissDialog();
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String msg, String headMsg) {
                // The toast shows the header message from the failure, not msg.
                Toast.makeText(context,headMsg,Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
    }

    private void showReport(final ReportManagerModel report) {
        ReportManagerMoreInfoAdapter adapter = new ReportManagerMoreInfoAdapter(this, report, flag);
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        adapter.setOnItemClickListener(new ReportManagerMoreInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes uncommittedUsersInfo when flag is 1000 and committedUsers
                // otherwise, so the adapter's rows must follow the same lists in the same order.
                if (flag == 1000) {
                    UserMeta user = report.uncommittedUsersInfo.get(position);
                    showUserActions(user);
                } else {
                    UserMeta user = report.committedUsers.get(position).userIdInfo;
                    UserContactDetailActivity.runActivity(ReportManagerMoreInfoActivity.this, user.id);
                }
            }
        });
    }

    private void showUserActions(final UserMeta user) {
        // Dialog item 0 is the reminder and item 1 is the contact card, matching the switch cases
        // below.
        CharSequence[]items = {getString(R.string.to_remind),getString(R.string.meinfo)};
        new MaterialDialog.Builder(this)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                // The reminder text joins the date description from the launching
                                // intent with the type's label. The reminder screen also gets the
                                // raw date, the type and the user's id.
                                String remindStr = getIntent().getStringExtra("remindStr");
                                String reportdate = (remindStr == null ? "" : remindStr + "的")
                                        + ReportTypeLabels.getTypeLabel(ReportManagerMoreInfoActivity.this, type);
				Intent send = new Intent(ReportManagerMoreInfoActivity.this,SendMesRemindCommitActivity.class);
				send.putExtra("reportdate",reportdate);
				send.putExtra("date",date);
                                send.putExtra("type", type);
				send.putExtra("target_id",user.id);
				startActivity(send);
                                break;
                            case 1:
                                UserContactDetailActivity.runActivity(ReportManagerMoreInfoActivity.this, user.id);
                                break;
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Passes null as the date description, which the reminder text later reads from the remindStr
     * extra.
     */
    public static void actionStartActivity(Context context, int flag, long date, int type, int count) {
        actionStartActivity(context, flag, date, type, count, null);
    }

    /**
     * Packs all five values into extras under the keys that onCreate and showUserActions read
     * back.
     */
    public static void actionStartActivity(Context context, int flag, long date, int type, int count, String dateDescription) {
        Intent intent = new Intent(context,ReportManagerMoreInfoActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("date", date);
        intent.putExtra("type", type);
        intent.putExtra("count", count);
        intent.putExtra("remindStr", dateDescription);
        context.startActivity(intent);
    }
}
