/*
 * Generic creation notice: each constructor fills either type or data, leaving the other default.
 */
package com.pelvara.app.oa.crm.event;

/**
 * Desc 创建了新事件的反馈
 */
public class OnCreateEvent<T> {

    public int type;
    public T data;

    public OnCreateEvent(int type){
        this.type = type;
    }
    public OnCreateEvent(T data){
        this.data = data;
    }

}
