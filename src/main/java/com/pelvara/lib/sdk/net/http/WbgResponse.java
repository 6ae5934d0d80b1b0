/*
 * A generic server reply holding a status string, a message and a payload.
 */
package com.pelvara.lib.sdk.net.http;

import java.io.Serializable;

public class WbgResponse<T> implements Serializable {
    private static final long serialVersionUID = -735575980436678872L;
    public String status;
    public String message;
    public T data;
}
