package com.pelvara.app.oa.crm.view;

import android.app.Activity;

import java.util.Arrays;

/**
 * Dropdown of the statistics time units. Result types are 1 month, 2 week, 3 day, 4 quarter, so
 * entry i stands for result type i + 1.
 */
public class CrmResultTypePopupWindow extends SelectPopupWindow {

    public interface OnSelectCallback {
        void onSelect(int resultType);
    }

    public CrmResultTypePopupWindow(Activity activity, int resultType, final OnSelectCallback callback) {
        super(activity, Arrays.asList("按月", "按周", "按日", "按季度"), resultType - 1, new OnSelectListener() {
            @Override
            public void onSelect(int position, String currentValue) {
                callback.onSelect(position + 1);
            }
        });
    }
}
