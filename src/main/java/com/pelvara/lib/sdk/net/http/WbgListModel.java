/*
 * A list of items with a total count, stored as a response's data.
 */
package com.pelvara.lib.sdk.net.http;

import java.io.Serializable;
import java.util.List;

public class WbgListModel<T> implements Serializable {
    private static final long serialVersionUID = 8418275702256419907L;
    public int total;
    public List<T> items;
}
