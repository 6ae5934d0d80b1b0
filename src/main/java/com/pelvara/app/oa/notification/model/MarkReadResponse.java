/*
 * Serializable result with one int total, 0 until set.
 */
package com.pelvara.app.oa.notification.model;

import java.io.Serializable;

public class MarkReadResponse implements Serializable {
    public int total;
}
