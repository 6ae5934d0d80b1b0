/*
 * Horizontal row of a check box and a label that a list with a choice mode can drive through the
 * Checkable interface. The inner check box is disabled so taps on it do not change it, and its
 * state is the one isChecked reports.
 */
package com.pelvara.app.oa.search;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.log.Logger;

public class ListItemChoiceView extends LinearLayout implements Checkable {
    private CheckBox mCheckBox;
    private CheckBox.OnCheckedChangeListener mOnCheckChangedListener;
    private TextView mTextView;

    public ListItemChoiceView(Context context) {
        this(context, null);
    }

    public ListItemChoiceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemChoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ListItemChoiceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Inflating with attachToRoot true adds the layout's views into this LinearLayout, so rootView
     * is this view and the ids are found among its children.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.list_item_selector);
        View rootView = LayoutInflater.from(context).inflate(R.layout.search_doc_type_item, this, true);
        mCheckBox = (CheckBox) rootView.findViewById(R.id.cb);
        mCheckBox.setEnabled(false);
        mTextView = (TextView) rootView.findViewById(R.id.tv);
    }


    private boolean mIsChecked;

    @Override
    public void setChecked(boolean checked) {
        Logger.log("doc" + ListItemChoiceView.this.getClass().getSimpleName(), "isChecked " + checked);
        mIsChecked = checked;
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * Flips the check box's current state through setChecked, so the log line and field update
     * happen there too.
     */
    @Override
    public void toggle() {
        setChecked(!mCheckBox.isChecked());
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(@StringRes int res) {
        mTextView.setText(res);
    }

    /**
     * Registers on the inner check box, not on this row.
     */
    public void setOnCheckChangedListener(CheckBox.OnCheckedChangeListener listener) {
        mCheckBox.setOnCheckedChangeListener(listener);
    }
}
