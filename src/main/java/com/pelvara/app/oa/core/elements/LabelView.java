/*
 * Provides a clickable row with an icon, a title, the current labels and an optional right arrow.
 * The constructor inflates the row layout, finds its children, then applies XML attributes. Unless
 * the enable attribute is false, it then installs a click handler. A click opens
 * SelectLabelActivity with a copy of the current labels. When the view is editable, the selection
 * comes back through a callback into setDataList, and from there to the LabelLayout and any
 * data-change listener. The label data itself lives only in the inner LabelLayout.
 */
package com.pelvara.app.oa.core.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.SelectLabelActivity;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class LabelView extends LinearLayout {
    private static final int DEFAULT_SPACE = 0;

    private ImageView mIcon;
    private TextView mTextView;
    private ImageView mRightArrow;
    private LabelLayout mItemContainer;

    /**
     * 用于调用更新接口时的路径参数
     */
    private String updatePath;

    private boolean isEditable = false;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before initViews, because the findViewById calls need these
        // children to exist. initViews must run before initAttrs, because the attribute setters
        // touch mTextView, mIcon and the spacer views.
        inflate(context, R.layout.layout_lable_view, this);
        setOrientation(HORIZONTAL);

        initViews();
        initAttrs(context, attrs);
    }

    private void initViews() {
        mIcon = (ImageView) findViewById(R.id.label_icon);
        mTextView = (TextView) findViewById(R.id.label_title);
        mRightArrow = (ImageView) findViewById(R.id.label_right_arrow);
        mItemContainer = (LabelLayout) findViewById(R.id.label_items);
        mItemContainer.setItemMargin(AndroidUtils.dipToPx(6.0f));
        mTextView.setPadding(0, LabelLayout.padding, 0, LabelLayout.padding);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
        final int count = a.getIndexCount();
        boolean enable = true;
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            // getIndex returns the position of each attribute within the LabelView styleable, and
            // each case handles one position. Attributes missing from the XML never appear in the
            // loop.
            switch (attr) {
                case 0:
                    setIconMarginRight(a.getDimensionPixelSize(attr, DEFAULT_SPACE));
                    break;
                case 1:
                    setTitle(a.getString(attr));
                    break;
                case 2:
                    mTextView.setTextColor(a.getColor(attr, getResources().getColor(R.color.color_666666)));
                    break;
                case 3:
                    setTitleMarginRight(a.getDimensionPixelSize(attr, DEFAULT_SPACE));
                    break;
                case 4:
                    // The 15 fallback is in pixels, because the size is applied with
                    // COMPLEX_UNIT_PX.
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(attr, 15));
                    break;
                case 5:
                    setIcon(a.getDrawable(attr));
                    break;
                case 6:
                    showRightArrow(a.getBoolean(attr, true));
                    break;
                case 7:
                    enable = a.getBoolean(attr, enable);
                    break;
                default:
                    break;
            }
        }
        a.recycle();

        // If the enable attribute is absent, enable stays true, so the click action is installed
        // by default.
        if (enable) {
            initClickAction();
        }
    }

    /**
     * 设置点击事件
     */
    public void initClickAction() {
        this.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                SelectLabelActivity.LabelSelectCallback callback = null;
                // isEditable and updatePath are read when the click happens, so setEditable and
                // setUpdatePath still take effect after construction. When the view is not
                // editable, the activity gets a null callback and the selection never comes back
                // to this view.
                if (isEditable) {
                    callback = new SelectLabelActivity.LabelSelectCallback() {
                        @Override
                        public void onLabelsSelected(List<LabelModel> labels) {
                            LabelView.this.setDataList(labels);
                        }
                    };
                    callback.setUpdatePath(updatePath);
                }
                // The activity gets a copy of the labels, because getDataList passes through to
                // LabelLayout, which copies.
                SelectLabelActivity.runActivity(LabelView.this.getContext(), LabelView.this.getDataList(), callback);
            }
        });
    }

    public void setIcon(@DrawableRes int drawableRes) {
        mIcon.setImageResource(drawableRes);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setIconMarginRight(int marginRight) {
        View space1 = findViewById(R.id.space_1);
        ViewGroup.LayoutParams lp = space1.getLayoutParams();
        // The width is changed on the existing params object. No new params are set on the spacer.
        lp.width = marginRight;
        invalidate();
    }

    public void setTitle(String title) {
        // A null or empty title leaves the current text as it is, so an empty XML title keeps
        // whatever the layout set.
        if (!TextUtils.isEmpty(title)) {
            mTextView.setText(title);
        }
    }

    public void setTitle(@StringRes int strResId) {
        mTextView.setText(strResId);
    }

    public void setTitle(@StringRes int strResId, @ColorRes int colorResId, @DimenRes int sizeResId) {
        mTextView.setText(strResId);
        mTextView.setTextColor(getResources().getColor(colorResId));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(sizeResId));
    }

    public void setTitleMarginRight(int marginRight) {
        View space2 = findViewById(R.id.space_2);
        ViewGroup.LayoutParams lp = space2.getLayoutParams();
        lp.width = marginRight;
        invalidate();
    }

    public void showRightArrow(boolean show) {
        if (show) {
            mRightArrow.setVisibility(VISIBLE);
        } else {
            mRightArrow.setVisibility(GONE);
        }
    }

    public List<LabelModel> getDataList() {
        return mItemContainer.getDataList();
    }

    public void setDataList(List<LabelModel> list) {
        mItemContainer.setDataList(list);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        // The listener is stored on the inner LabelLayout. It fires after every setDataList,
        // including the one run by the selection callback.
        mItemContainer.setOnDataChangeListener(listener);

    }

    public interface OnDataChangeListener {
        void onDataChanged(List<LabelModel> labelModels);
    }

    public void setUpdatePath(String updatePath) {
        this.updatePath = updatePath;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setContentLeftMargin(@DimenRes int resId) {
        // This cast only works if the inner LabelLayout's layout params extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mItemContainer.getLayoutParams();
        params.leftMargin = this.getContext().getResources().getDimensionPixelSize(resId);
        mItemContainer.setLayoutParams(params);
    }

    /**
     * 获取所有标签名称拼接成的字符串
     */
    private String getNameString() {
        StringBuilder builder = new StringBuilder();
        List<LabelModel> models = getDataList();
        for (LabelModel model : models) {
            // Labels with a null or empty name are skipped, so they add nothing to the result.
            if (TextUtils.isEmpty(model.getName())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("");
            }
            builder.append(model.getName());
        }
        return builder.toString();
    }

    /**
     * 获取所有标签id拼接成的字符串
     */
    public String getIdString() {
        // The ids of the current labels are joined in display order. An empty view gives "".
        return LabelIdJoiner.join(getDataList(), "");
    }

    /**
     * 设置默认的LayoutParams
     */
    public void setDefaultLayoutParams() {
        // This replaces any padding set from XML: 44dp minimum height, 16dp left, 12dp right, and
        // no top or bottom padding.
        setMinimumHeight(AndroidUtils.dipToPx(44.0f));
        setPadding(AndroidUtils.dipToPx(16.0f), 0, AndroidUtils.dipToPx(12.0f), 0);
    }
}
