/*
 * Wraps one int in a public, mutable field, so the value can be passed around and changed in
 * place.
 */
package com.pelvara.app.oa.calendar.event;

public class IntHolder {

    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
