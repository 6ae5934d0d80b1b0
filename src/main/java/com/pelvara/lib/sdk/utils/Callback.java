package com.pelvara.lib.sdk.utils;

public interface Callback<T> {
    void callback(T result);
}
