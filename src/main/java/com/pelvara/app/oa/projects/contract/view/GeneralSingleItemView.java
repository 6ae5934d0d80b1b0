/*
 * Single-line labelled row whose content is shown in a TextView and read back as a String;
 * setEditable toggles both the row's enabled state and its arrow.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class GeneralSingleItemView extends RelativeLayout {


    private TextView mTvContent;      //内容
    private TextView tvTitle;      //名称
    private TextView item_star;   //必填程度
    private EditText edContent;
    private ImageView mImgArrow;



    public GeneralSingleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.contract_single_line_view, this);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        item_star = (TextView) findViewById(R.id.item_star);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        edContent = (EditText) findViewById(R.id.ed_content);

        setBackgroundResource(R.drawable.list_item_selector);
    }

    /**
     * Unlike GeneralItemView, this only changes enabled state and arrow visibility; the content
     * TextView stays visible either way.
     */
    public void setEditable(boolean isAllowed) {
        setEnabled(isAllowed);
        mImgArrow.setVisibility(isAllowed ? View.VISIBLE : View.GONE);
    }
    public void setTvTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setContent(String content) {
        if (mTvContent != null) {
            // null or empty content both show as "".
            mTvContent.setText(TextUtils.isEmpty(content) ? "" : content);
        }
    }
    /**
     * Takes a colour resource id, not a colour value, and resolves it through the resources.
     */
    public void setContentTextColor(@ColorRes int color) {
        if (mTvContent != null) {
            mTvContent.setTextColor(getResources().getColor(color));
        }
    }

    public CharSequence getContent() {
        // Returns a String copy of the shown text rather than the live CharSequence.
        return mTvContent.getText().toString();
    }
}
