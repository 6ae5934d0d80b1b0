/*
 * Receives ContractApi results: subclasses must handle success, errors default to a toast of msg,
 * and finish does nothing.
 */
package com.pelvara.app.oa.projects.contract.api;

import com.pelvara.lib.sdk.utils.AppHelper;

public abstract class ContractCallback<T> {

    public abstract void onSuccess(T t);

    public void onError(String code, String msg) {
        AppHelper.showToast(msg);
    }

    public void onFinish() {}
}
