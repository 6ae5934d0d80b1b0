/*
 * Single-method callback that hands back one result of type S.
 */
package com.pelvara.app.oa.approval.core;

/**
 * Desc:   结果回调接口
 **/
public interface ResultCallback<S> {
    void onResult(S result);
}
