package com.pelvara.app.oa.core.views.items;

import android.content.res.TypedArray;
import android.view.ViewGroup;

/**
 * 生命周期接口
 */
interface ItemViewLifecycle {

    /**
     * 加载XML属性
     *
     * @param ta TypedArray
     */
    void obtainValue(TypedArray ta);

    /**
     * 关联布局到ViewGroup
     *
     * @param group 父布局
     */
    void onBindView(ViewGroup group);

    /**
     * 初始化View
     */
    void initView();

    /**
     * 初始化监听器
     */
    void initListener();
}
