/*
 * Shows a function description page: a caller passes a title and a description string, the title
 * goes into the toolbar, and the description is run through StringUtils.highlightHtml and rendered
 * as HTML in one TextView bound by ButterKnife.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * 审批功能说明详情Activity，将说明字符串转换为HTML显示
 */
public class ApprovalFunctionDetailActivity extends BaseActivity {

    public static final String INTENT_FORMAT = "_intent_format";
    public static final String INTENT_TITLE = "_intent_title";
    public static final String INTENT_ELEMENTS = "_intent_elements";

    /**
     * @param context
     * @param title 页面标题
     * @param formatStr 详情描述长字符串
     */
    public static void navApprovalFunctionDetailActivity(Context context, String title, String formatStr) {
        Intent intent = new Intent(context, ApprovalFunctionDetailActivity.class);
        intent.putExtra(INTENT_FORMAT, formatStr);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Stays null when the Intent has no INTENT_FORMAT extra.
     */
    String format;

    @BindView(R.id.content)
    TextView mContentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_function_detal_activity_layout);
        // Must come before showContent, because mContentView is only assigned by the binding.
        ButterKnife.bind(this);
        initToolbar2();

        // Order matters: the text is read from the Intent before showContent renders it.
        // Without the extra, format stays null when passed to highlightHtml.
        readIntent();
        showContent();
    }

    private void readIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(INTENT_FORMAT)) {
                format = intent.getStringExtra(INTENT_FORMAT);
            }
            if (intent.hasExtra(INTENT_TITLE)) {
                // Without the title extra, the toolbar keeps its default title.
                setTitle(intent.getStringExtra(INTENT_TITLE));
            }
        }
    }

    private void showContent() {
        // The highlighted string is parsed by Html.fromHtml, so the markup in format becomes
        // styled text rather than literal tags.
        mContentView.setText(Html.fromHtml(StringUtils.highlightHtml(format)));
    }
}
