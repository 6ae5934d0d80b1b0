/*
 * Displays plain text passed in the TEXT_DATA extra, as started by runActivity, and copies that
 * text to the clipboard when the copy view is tapped.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class ZXingScanTextActivity extends BaseActivity {
    public static final String TEXT_DATA = "text_data";
    @BindView(R.id.tv_content)
    TextView tv_content;

    /**
     * Holds the extra exactly as received, so copy() uses it even when it was empty and nothing
     * was shown.
     */
    private String content;

    public static void runActivity(Context context, String content) {
        Intent intent = new Intent(context, ZXingScanTextActivity.class);
        intent.putExtra(TEXT_DATA, content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_scan_text);
        initToolbar2();
        ButterKnife.bind(this);
        setTitle(R.string.chat_scan_result);
        content = getIntent().getStringExtra(TEXT_DATA);
        // A null or empty extra leaves the text view as laid out and shows a "no text found"
        // toast.
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        } else {
            showToast("未发现文本");
        }
    }

    @OnClick(R.id.tv_copy)
    public void copy(View view) {
        AndroidUtils.copyToClipboard(content);
    }
}
