/*
 * Single-method callback that hands a result of type T to the receiver.
 */
package com.pelvara.lib.sdk.utils;

public interface ResultCallback<T> {
	void callback(T result);
}
