/*
 * Base for the item rows. Each constructor funnels into init, which reads the ItemView styleable
 * attributes when XML supplied them. It then runs the ItemViewLifecycle hooks in a fixed order:
 * obtainValue, onBindView, initView, initListener. Subclasses supply the layout through
 * getLayoutId.
 */
package com.pelvara.app.oa.core.views.items;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

abstract public class AbsItemView extends LinearLayout implements ItemViewLifecycle{

    protected int mLayoutId;
    protected View mRootView;

    public AbsItemView(Context context) {
        this(context, null);
    }

    public AbsItemView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public AbsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs inside this super constructor, before subclass field initializers. A subclass
        // field that a hook sets and that also has an initializer would be overwritten when the
        // subclass constructor continues.
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray ta = getTypedArray(context,attrs);//加载属性
            obtainValue(ta);//获取属性值
            recycleTypedArray(ta);//回收
        }
        // Binding must come before initView and initListener, which use the child views it finds.
        // Without attrs, obtainValue is skipped and fields keep their Java defaults.
        onBindView(this);//关联布局
        initView();
        initListener();
    }

    /**
     * 获取TypedArray对象
     * @param context context
     * @param attrs AttributeSet
     * @return TypedArray
     */
    private TypedArray getTypedArray(Context context,AttributeSet attrs){
        return context.obtainStyledAttributes(attrs, R.styleable.ItemView);
    }

    /**
     * 回收TypedArray
     * @param ta TypedArray
     */
    private void recycleTypedArray(TypedArray ta){
        ta.recycle();
    }

    /**
     * 获取布局ID
     * @return 布局
     */
    abstract int getLayoutId();

}
