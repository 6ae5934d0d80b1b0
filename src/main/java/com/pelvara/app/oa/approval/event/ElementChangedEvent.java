/*
 * Event telling a parent that a form element changed, either in its data or in its height. The
 * private fields are set only by the factories, and only the keyed height factory fills
 * elementKey.
 */
package com.pelvara.app.oa.approval.event;

/**
 * Desc:   标签内容发生改变时，用于通知父View更新布局
 *
 */
public class ElementChangedEvent {
    private int type;
    private String elementKey;

    public String getElementKey() {
        return elementKey;
    }

    public int getType() {
        return type;
    }

    /**
     * A bare new instance also carries type 0, so it reads as a data change.
     */
    public static final int DATA_CHANGED = 0;
    public static final int HEIGHT_CHANGED = 1;

    public static ElementChangedEvent buildDataChangedEvent(){
        ElementChangedEvent event = new ElementChangedEvent();
        event.type = DATA_CHANGED;
        return event;
    }

    /**
     * Leaves elementKey null, so receivers get no single element to target.
     */
    public static ElementChangedEvent buildHeightChangedEvent(){
        ElementChangedEvent event = new ElementChangedEvent();
        event.type = HEIGHT_CHANGED;
        return event;
    }

    public static ElementChangedEvent buildHeightChangedEvent(String elementKey){
        ElementChangedEvent event = new ElementChangedEvent();
        event.type = HEIGHT_CHANGED;
        event.elementKey = elementKey;
        return event;
    }
}
