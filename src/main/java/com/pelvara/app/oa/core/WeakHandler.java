/*
 * Handler base that reaches its target only through a WeakReference field for subclasses.
 */
package com.pelvara.app.oa.core;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * WeakReference Handler.
 */

public class WeakHandler<T> extends Handler {

    protected WeakReference<T> target;

    public WeakHandler(T target) {
        this.target = new WeakReference<>(target);
    }
}
