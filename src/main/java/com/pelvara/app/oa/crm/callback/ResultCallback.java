/*
 * Outcome callback: onSuccess takes any number of untyped results, onError an error text.
 */
package com.pelvara.app.oa.crm.callback;

/**
 * 结果回调
 */
public interface ResultCallback {
    void onSuccess(Object... result);

    void onError(String error);
}
