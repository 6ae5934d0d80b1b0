/*
 * Loads one notice by id and shows it on a detail screen. onCreate only binds the views and starts
 * the request to notice/<id>. The views are filled later by bindNotice, which the success
 * callback calls once notice is set. For HR admins, an extra section showing the person's name,
 * department, job title, entry date and regularization date is made visible.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.model.HrmNoticeDetailModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateUtils;

public class HrmDetailActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView titleTv;
    @BindView(R.id.time)
    TextView timeTv;
    @BindView(R.id.to)
    TextView toTv;
    @BindView(R.id.to_who)
    TextView toWhoTv;
    @BindView(R.id.content)
    TextView contentTv;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.department)
    TextView department;
    @BindView(R.id.jobtitle)
    TextView jobTitle;
    @BindView(R.id.entry_date)
    TextView entryDate;
    @BindView(R.id.regularization_date)
    TextView regularizationDate;
    @BindView(R.id.regularization_layout)
    LinearLayout regularizationLayout;
    /**
     * Null until the request succeeds; while it is null, bindNotice only sets the title.
     */
    HrmNoticeDetailModel notice;

    public static void navHrmDetailActivity(Context context, String id) {
        Intent intent = new Intent(context, HrmDetailActivity.class);
        intent.putExtra("_intent_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_detail_activity_layout);
        ButterKnife.bind(this);
        initToolbar2();
        loadNotice();
    }

    private void bindNotice() {
        setTitle(R.string.hrm_title);
        if (notice != null) {
            titleTv.setText(notice.title);
            // The numeric createTime is turned into a string before it is formatted for display.
            timeTv.setText(DateUtils.formatSmartDateTime(String.valueOf(notice.createTime)));
            toTv.setText("微秘");
            toWhoTv.setText(buildReceiverNames(notice));
            contentTv.setText(notice.content);
            // regularization details are only shown to HR admins
            if (Account.getInstance().isHrmAdmin()) {
                regularizationLayout.setVisibility(View.VISIBLE);
                name.setText(notice.regularName);
                department.setText(notice.department);
                jobTitle.setText(notice.jobTitle);
                entryDate.setText(String.format("入职日期：%s", DateUtils.formatDateIfNonZero(notice.joinAtTime)));
                regularizationDate.setText(String.format("转正日期：%s", DateUtils.formatDateIfNonZero(notice.regularTime)));
            }
        }
    }

    /**
     * Joins the receiver names with "、", adding no separator after the last one: [A, B, C] gives
     * "A、B、C" and [A] gives "A". A null or empty list gives an empty string.
     */
    private String buildReceiverNames(HrmNoticeDetailModel notice) {
        StringBuilder builder = new StringBuilder("");
        if (notice != null && notice.receiverNames != null) {
            for (int i = 0; i < notice.receiverNames.size(); i++) {
                if (i != notice.receiverNames.size() - 1) {
                    builder.append(notice.receiverNames.get(i)).append("、");
                } else {
                    builder.append(notice.receiverNames.get(i));
                }
            }
        }
        return builder.toString();
    }

    private void loadNotice() {
        showDialog();
        // The id extra is placed in the path, so an id of "42" requests notice/42.
        PelvaraRestClient.getWithResultCallback(this, String.format("notice/%s", getIntent().getStringExtra("_intent_id")), null, new ResponseCallback<WbgResponse<HrmNoticeDetailModel>>() {

            @Override
            public void onSuccess(WbgResponse<HrmNoticeDetailModel> response) {
                super.onSuccess(response);
                // If the response carries no data, notice becomes null and only the title is set.
                notice = response.data;
                bindNotice();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The loading dialog closes here rather than in onSuccess, so it is dismissed once
                // the request completes.
                dismissDialog();
            }
        });
    }

}
