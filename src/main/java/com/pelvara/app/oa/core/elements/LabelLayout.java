/*
 * Shows a list of labels as a single row of small rounded text chips. The row is built on
 * SingleLineLayout. setDataList copies the given labels into an internal list and rebuilds one
 * TextView per label from that copy. It then tells the optional listener. getDataList hands back a
 * fresh copy, so callers cannot change the internal list. The static paddings are also used by
 * LabelView to line its title up with the chips.
 */
package com.pelvara.app.oa.core.elements;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.design.view.SingleLineLayout;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelLayout extends SingleLineLayout {

    /**
     * These are converted from dp to pixels once, when the class loads, and are shared by every
     * instance and by LabelView.
     */
    public static int padding = AndroidUtils.dipToPx(3.0f);
    public static int padding2 = AndroidUtils.dipToPx(5.0f);
    public static int padding3 = AndroidUtils.dipToPx(10.0f);
    private List<LabelModel> dataList = new ArrayList<>();
    private LabelView.OnDataChangeListener mListener;

    public LabelLayout(Context context) {
        super(context);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<LabelModel> getDataList() {
        // A copy is returned so that changes made by a caller do not bypass setDataList and leave
        // the chips out of sync.
        return new ArrayList<>(dataList);
    }

    /**
     * 设置数据
     *
     * @param dataList 数据列表
     */
    public void setDataList(List<LabelModel> dataList) {
        this.dataList.clear();
        // Null is treated like an empty list: the old chips are removed and nothing is added.
        if (dataList != null)
            this.dataList.addAll(dataList);
        if (this.dataList.isEmpty()) {
            setEmptyView();
        } else {
            removeAllViews();
            for (LabelModel data : this.dataList) {
                addItemView(data);
            }
        }

        if (mListener != null) {
            // The listener receives the list the caller passed, which can be null, and not the
            // internal copy.
            mListener.onDataChanged(dataList);
        }
    }

    private void setEmptyView() {
        removeAllViews();
    }

    /**
     * 添加TextView
     *
     * @param data 标签数据
     */
    private void addItemView(LabelModel data) {
        TextView textView = new TextView(getContext());
        textView.setText(data.getName());
        // Each chip uses 12dp grey text on one line, at most 8 ems wide and ending in an ellipsis,
        // so a long name cannot widen the row without limit.
        textView.setTextColor(getContext().getResources().getColor(R.color.color_999999));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMaxLines(1);
        textView.setMaxEms(8);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setBackgroundResource(R.drawable.label_item_bg);
        textView.setPadding(padding3, padding, padding3, padding);
        textView.setCompoundDrawablePadding(padding2);
        // setCompoundDrawables uses the drawable's existing bounds, so the coloured dot only shows
        // if createOvalDrawable has set them.
        textView.setCompoundDrawables(AndroidUtils.createOvalDrawable(4, data.getColorInt()), null, null, null);
        addView(textView);
    }

    /**
     * 数据改变监听器
     *
     * @param listener 监听器
     */
    public void setOnDataChangeListener(LabelView.OnDataChangeListener listener) {
        this.mListener = listener;
    }

}
