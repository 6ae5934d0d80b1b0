/*
 * Callback receiving the cascade options, keyed by string, together with the value that produced
 * them.
 */
package com.pelvara.app.oa.approval.core;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

import java.util.Map;

/**
 * Desc: 获取到级联选项数据时的回调
 *
 */

public interface OptionsCallback<T> {
    void onOptionsChanged(Map<String, ApprovalOptionsModel> options, T value);
}
