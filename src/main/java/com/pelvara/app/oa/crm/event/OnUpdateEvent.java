/*
 * Generic update notice: one constructor sets type, the other data; the unset field stays default.
 */
package com.pelvara.app.oa.crm.event;

/**
 * Desc 修改事件的反馈
 */
public class OnUpdateEvent<T> {

    public int type;
    public T data;

    public OnUpdateEvent(int type) {
        this.type = type;
    }

    public OnUpdateEvent(T data) {
        this.data = data;
    }

}
