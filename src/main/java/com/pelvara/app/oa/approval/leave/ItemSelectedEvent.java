/*
 * Event carrying the leave-type property item the user picked; VacationConfig listens for it.
 */
package com.pelvara.app.oa.approval.leave;

import com.pelvara.app.oa.approval.model.ElementPropertyItem;

/**
 * Desc: 请假类型选择事件
 **/
public class ItemSelectedEvent {
    public ElementPropertyItem item;

    public ItemSelectedEvent(ElementPropertyItem item) {
        this.item = item;
    }
}
