/*
 * Callback for a long press on a list item at a position; the caller receives its boolean result.
 */
package com.pelvara.app.oa.crm.callback;

import android.view.View;

/**
 * 每一项长按事件的接口定义
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(View view,int position);
}
