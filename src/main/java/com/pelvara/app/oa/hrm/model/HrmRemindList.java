package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable page of remind items, with a total kept apart from the list.
 */
public class HrmRemindList implements Serializable{

    public int total;
    public List<RemindItem> items;
}
