/*
 * Contract for the linked-items area: one root view, emptying it, and adding or refreshing a
 * single type's row.
 */
package com.pelvara.app.oa.associate.view;

import android.view.View;

import com.pelvara.app.oa.associate.model.AssociateType;

/**
 * 关联详情区域：按类型显示已关联的条目
 */
public interface AssociateView {
    View getView();

    void clearAllViews();

    void updateAssociateType(AssociateType associateType, boolean enabled);
}
