/*
 * Editable row laid out vertically, with a header above a multi-line input. Line limits come from
 * attributes or fall back to defaults; initView applies them and hides the header when the title
 * is empty. Required-field checks flash the header rather than the whole row.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

/**
 * 支持多行文本输入的ItemView
 */

public class MultiLineEditableItemView extends EditableItemView {

    private View mHeader;
    private int minLines;  //最小行数
    private int maxLines; //最大行数
    private int lines; //预设行数

    public MultiLineEditableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiLineEditableItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MultiLineEditableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineEditableItemView(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.multi_line_editable_item_view_layout;
    }

    @Override
    public void onBindView(ViewGroup group) {
        super.onBindView(group);
        // Vertical orientation stacks the header over the input instead of placing them side by
        // side.
        setOrientation(LinearLayout.VERTICAL);
        mHeader = findViewById(R.id.header);
    }

    @Override
    public void obtainValue(TypedArray ta) {
        super.obtainValue(ta);
        // Without attributes these are not read here; initView then applies the same 5,
        // Integer.MAX_VALUE and 5 defaults.
        minLines = ta.getInteger(6, 5);
        maxLines = ta.getInteger(7, Integer.MAX_VALUE);
        lines = ta.getInteger(8, 5);
    }

    @Override
    public void initView() {
        super.initView();
        //如果标题为空,则隐藏头部
        if (TextUtils.isEmpty(title)) {
            mHeader.setVisibility(GONE);
        } else {
            mHeader.setVisibility(VISIBLE);
        }
        if (maxLines == 0) {
            minLines = 5;
            maxLines = Integer.MAX_VALUE;
            lines = 5;
        }
        // setLines sets both minimum and maximum to lines, so the minimum ends up equal to lines
        // and setMaxLines then replaces the maximum. With the defaults, the field shows at least 5
        // lines and has no upper limit.
        mETContent.setMinLines(minLines);
        mETContent.setLines(lines);
        mETContent.setMaxLines(maxLines);
    }

    public View getHeader() {
        return mHeader;
    }

    public void showHeader(){
        mHeader.setVisibility(VISIBLE);
    }

    public void hideHeader(){
        mHeader.setVisibility(GONE);
    }


    @Override
    public boolean checkRequiredFiledValid() {
        // Flashes only the header; if the header is null, the base check returns false without
        // animating.
        return super.checkRequiredFiledValid(getHeader());
    }
}
