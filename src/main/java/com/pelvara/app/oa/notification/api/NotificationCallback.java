/*
 * Base for request callbacks: subclasses must supply onSuccess, errors show errorMsg as a toast
 * unless overridden, and onFinish does nothing.
 */
package com.pelvara.app.oa.notification.api;

import com.pelvara.lib.sdk.utils.AppHelper;

public abstract class NotificationCallback<T> {
    public abstract void onSuccess(T t);

    public void onError(String errorCode, String errorMsg) {
        AppHelper.showToast(errorMsg);
    }

    public void onFinish() {
    }
}
