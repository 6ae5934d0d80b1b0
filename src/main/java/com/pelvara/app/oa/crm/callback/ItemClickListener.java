/*
 * Callback for a tap on a list item, given its view and position.
 */
package com.pelvara.app.oa.crm.callback;

import android.view.View;

/**
 * 每一项单击事件的接口定义
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
