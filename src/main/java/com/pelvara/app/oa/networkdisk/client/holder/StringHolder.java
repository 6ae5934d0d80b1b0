/*
 * Wraps one String, set once in the constructor and read through getValue.
 */
package com.pelvara.app.oa.networkdisk.client.holder;

public class StringHolder {
    String value;
    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
