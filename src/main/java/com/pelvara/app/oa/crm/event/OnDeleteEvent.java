/*
 * Generic deletion notice: one constructor sets type, the other data, never both.
 */
package com.pelvara.app.oa.crm.event;

/**
 * Desc 删除事件的反馈
 */
public class OnDeleteEvent<T> {

    public int type;
    public T data;

    public OnDeleteEvent(int type) {
        this.type = type;
    }

    public OnDeleteEvent(T data) {
        this.data = data;
    }

}
