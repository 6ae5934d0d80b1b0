/*
 * Row with a text and a switch, whose on/off state is kept in mChecked alongside the widget. The
 * state comes from attributes and is pushed to the switch on each initView. It changes through
 * setChecked, a click on the row or a tap on the switch; switch changes update mChecked and then
 * reach an optional listener.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * 带开关的ItemView
 */
public class SwitchItemView extends BaseItemView {
    private TextView mTVContent;
    private SwitchCompat mSCDate;

    private CompoundButton.OnCheckedChangeListener mOnSwitchCheckedChangedListener;

    private boolean mChecked;

    public SwitchItemView(Context context) {
        super(context);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    int getLayoutId() {
        return R.layout.switch_item_view_layout;
    }

    @Override
    public void obtainValue(TypedArray ta) {
        super.obtainValue(ta);
        // Reads index 3, the same index BaseItemView.obtainValue reads into requiredField.
        mChecked = ta.getBoolean(3,false);
    }

    @Override
    public void onBindView(ViewGroup group) {
        super.onBindView(group);
        mTVContent = (TextView) mRootView.findViewById(R.id.tv_content);
        mSCDate = (SwitchCompat) mRootView.findViewById(R.id.sc_date);
    }

    @Override
    public void initView() {
        super.initView();
        mTVContent.setText(content);
        // Reapplying mChecked here keeps the switch in line with the field after any setter that
        // calls initView.
        mSCDate.setChecked(mChecked);
        // Uses the View overload, registering a listener on this view that flips the state through
        // setChecked; it is registered again on every initView call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!mChecked);
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        // Taps on the switch itself update mChecked before the listener is told.
        mSCDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mChecked = isChecked;
                if(mOnSwitchCheckedChangedListener != null){
                    mOnSwitchCheckedChangedListener.onCheckedChanged(buttonView,isChecked);
                }
            }
        });
    }

    @Override
    public void setContent(CharSequence content) {
        super.setContent(content);
        // A SpannableStringBuilder argument resolves to the more specific overload below, which
        // calls neither initView nor showContent.
        showContent();
    }

    @Override
    public void setContent(SpannableStringBuilder content) {
        this.content = content;
        mTVContent.setText(content);
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
        // If the state differs, the switch fires the listener set in initListener, which updates
        // mChecked again and notifies mOnSwitchCheckedChangedListener; an unchanged state notifies
        // no one.
        mSCDate.setChecked(checked);
    }

    public boolean isChecked(){
        return mChecked;
    }

    public void setOnSwitchCheckedChangedListener(CompoundButton.OnCheckedChangeListener onSwitchCheckedChangedListener) {
        this.mOnSwitchCheckedChangedListener = onSwitchCheckedChangedListener;
    }

    /**
     * 隐藏内容
     */
    public void hideContent(){
        // INVISIBLE keeps the text's space in the row, so the switch does not shift when content
        // is hidden.
        mTVContent.setVisibility(INVISIBLE);
    }

    /**
     * 展示内容
     */
    public void showContent(){
        mTVContent.setVisibility(VISIBLE);
    }
}
