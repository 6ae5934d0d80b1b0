/*
 * Shared row behavior for the item views. It reads title, content, hint, left icon and the
 * required and default flags from attributes, inflates the subclass layout into this view, and
 * finds the title, asterisk and default checkbox. Each setter stores its value and calls initView
 * again, so initView must be safe to run repeatedly; it is the one place that pushes state onto
 * the child views. Clicks and checkbox changes are forwarded to listeners held in fields, so those
 * listeners can be swapped at any time without re-registering.
 */
package com.pelvara.app.oa.core.views.items;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.log.Logger;

public abstract class BaseItemView extends AbsItemView {

    protected String title;//标题名
    protected CharSequence content;//内容
    protected String hint;//提示语
    protected int titleColor;
    protected int drawableLeft;

    protected boolean requiredField;//是否必填
    protected boolean defaultField;//是否默认

    protected TextView mTVTitle;
    protected TextView mTVAsterisk;//必填星号
    protected CheckBox mCBDefault;//是否默认

    protected SafeClickListener mOnClickListener;
    protected CheckBox.OnCheckedChangeListener mOnDefaultCheckChangeListener;

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseItemView(Context context) {
        super(context);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    int getLayoutId() {
        return mLayoutId;
    }

    @Override
    public void obtainValue(TypedArray ta) {
        // Indexes are positions within R.styleable.ItemView; a missing drawable gives 0 and
        // missing flags give false.
        drawableLeft = ta.getResourceId(2, 0);
        title = ta.getString(0);
        content = ta.getString(5);
        hint  = ta.getString(1);
        requiredField = ta.getBoolean(3, false);
        defaultField = ta.getBoolean(4, false);
    }

    @Override
    public void onBindView(ViewGroup group) {
        // mLayoutId comes from the subclass override; a value of 0 or less stops construction here
        // with an exception.
        mLayoutId = getLayoutId();
        if (mLayoutId <= 0){
            throw new IllegalStateException("have you override setLayoutIf(int layoutId) ?");
        }
        // With attachToRoot true, inflate returns group itself, so mRootView is the view passed
        // from init, which is this view.
        mRootView = LayoutInflater.from(getContext()).inflate(mLayoutId, group,true);
        // A wrong view type under one of these ids is logged rather than thrown. Fields assigned
        // before the failing cast stay set and the rest stay null, which initView then treats as
        // nothing to update.
        try {
            mTVTitle = (TextView) mRootView.findViewById(R.id.tv_title);
            mTVAsterisk = (TextView) mRootView.findViewById(R.id.tv_asterisk);
            mCBDefault = (CheckBox) mRootView.findViewById(R.id.cb_default);
        }catch (Exception e){
            Logger.logError(e);
        }
    }

    @Override
    public void initView() {
        // If any shared child is missing, for example a layout without cb_default, none of them is
        // updated; subclass initView code still runs after this returns.
        if(mTVTitle == null||mTVAsterisk == null||mCBDefault == null){
            return;
        }
        mTVTitle.setText(title);

        // 颜色值带透明度时为负数,0 表示未设置
        if(titleColor != 0){
            mTVTitle.setTextColor(titleColor);
        }

        // setCompoundDrawables draws nothing unless bounds are set, hence the intrinsic bounds. A
        // value of 0 skips the block, so it leaves any earlier icon in place.
        if(drawableLeft > 0){
            Drawable left = getResources().getDrawable(drawableLeft);
            if(left !=null){
                left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            }
            mTVTitle.setCompoundDrawables(left, null, null, null);
        }

        if(requiredField){
            mTVAsterisk.setVisibility(VISIBLE);
        }else{
            mTVAsterisk.setVisibility(GONE);
        }

        if (defaultField){
            mCBDefault.setVisibility(VISIBLE);
        }else {
            mCBDefault.setVisibility(GONE);
        }
    }

    @Override
    public void initListener() {
        // The listener reads mOnClickListener at click time, so a later setOnClickListener call
        // takes effect without registering again.
        mRootView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
            if(mOnClickListener != null){
                mOnClickListener.onClick(v);
            }
            }
        });
        if(mCBDefault == null){
            return;
        }
        mCBDefault.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBox buttonView, boolean isChecked) {
                if(mOnDefaultCheckChangeListener!= null){
                    mOnDefaultCheckChangeListener.onCheckedChanged(buttonView,isChecked);
                }
            }
        });
    }

    public void setDrawableLeft(int drawableLeft) {
        this.drawableLeft = drawableLeft;
        initView();
    }

    public void setTitle(String title){
        this.title = title;
        initView();
    }

    public void setTitleColor(int color){
        // Converts a color resource id to a color value but does not call initView, so the new
        // color appears on the next initView, for example after setTitle.
        this.titleColor = getResources().getColor(color);
    }

    public void setHint(String hint){
        this.hint = hint;
        initView();
    }

    public void setContent(CharSequence content){
        this.content = content;
        initView();
    }

    abstract public void setContent(SpannableStringBuilder content);
    /**
     * 更改必填项状态
     * @param requiredField true : 必填
     */
    public void setRequiredField(boolean requiredField) {
        this.requiredField = requiredField;
        initView();
    }

    /**
     * 设置默认状态
     * @param defaultField true : 设置为默认
     */
    public void setDefaultField(boolean defaultField) {
        this.defaultField = defaultField;
        initView();
    }

    /**
     * 必填项是否有效
     * 无效提示
     * @return true : 有效 ,没有必填项
     */
    public boolean checkRequiredFiledValid(){
        return checkRequiredFiledValid(this);
    }

    /**
     * 必填项是否有效
     * 无效提示
     * @param view 提示效果作用view
     * @return true : 有效 ,没有必填项
     */
    protected boolean checkRequiredFiledValid(View view){
       // Returns true only when the row is not required. A required row flashes and returns false,
       // and a null view returns false without animating.
       boolean result = false;
        if(view != null){
            if (!requiredField){//没有必填任务
                result = true;
            }else{
                // ofInt drives setBackgroundColor, and ArgbEvaluator blends the color channels. At
                // 200 ms with three reverse repeats, it makes four passes, white to tint and back
                // twice, about 800 ms, ending on white.
                ObjectAnimator redAlarm = ObjectAnimator.ofInt(view,"backgroundColor",0xffffffff,Color.parseColor("#64FE9A8D"));
                redAlarm.setInterpolator(new LinearInterpolator());
                redAlarm.setDuration(200L);
                redAlarm.setRepeatCount(3);
                redAlarm.setRepeatMode(ValueAnimator.REVERSE);
                redAlarm.setEvaluator(new ArgbEvaluator());
                redAlarm.start();
            }
        }
        return result;
    }

    public void setOnClickListener(SafeClickListener onClickListener) {
        mOnClickListener = onClickListener;
        initView();
    }
    public void setOnDefaultCheckChangeListener(CheckBox.OnCheckedChangeListener listener){
        this.mOnDefaultCheckChangeListener = listener;
        initView();
    }

    public String getContent() {
        // Never returns null: unset content gives an empty string, and toString drops any spans in
        // the CharSequence.
        return content == null ? "":content.toString();
    }

    public String getHint() {
        return hint == null ? "":hint;
    }
}
