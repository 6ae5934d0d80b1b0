/*
 * Holds one filter condition: its kind (a TYPE_ constant), title, key, the chosen value and its
 * text, and the available and selected DictItem options. The setters refill both lists in place,
 * and copy builds a filter with its own lists.
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    public static final int TYPE_SCENE = 1;
    public static final int TYPE_CONTACT = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_TIME = 4;
    public static final int TYPE_SELECT = 5;

    public Filter() {
    }

    public Filter(int type, String title, String key, List<DictItem> items, boolean hidden) {
        this.type = type;
        this.title = title;
        this.key = key;
        setAllItems(items);
        this.hidden = hidden;
    }

    /**
     * Refills the existing list rather than replacing it, so this setter never leaves the field
     * null.
     */
    public void setAllItems(List<DictItem> items) {
        allItems.clear();
        ListUtils.addAllSafely(allItems, items);
    }

    public void setSelectedItems(List<DictItem> items) {
        selectedItems.clear();
        ListUtils.addAllSafely(selectedItems, items);
    }

    /**
     * 过滤项类型
     */
    public int type;

    /**
     * 过滤项标题
     */
    public String title;

    public String key;

    /**
     * 筛选值
     */
    public String value;

    /**
     * 选择值的描述即文本
     */
    public String desc;

    /**
     * 选项列表
     */
    public List<DictItem> allItems = new ArrayList<>();

    public List<DictItem> selectedItems = new ArrayList<>();

    public boolean hidden;

    /**
     * A hidden filter always counts as empty. Otherwise only desc decides, so a value without desc
     * also counts as empty.
     */
    public boolean isEmpty() {
        return hidden || TextUtils.isEmpty(desc);
    }

    /**
     * allItems is kept, so the options remain available after the selection is cleared.
     */
    public void clear() {
        desc = null;
        value = null;
        if (CollectionUtils.isNotEmpty(selectedItems)) {
            selectedItems.clear();
        }
    }

    /**
     * The copy gets new lists holding the same DictItem objects, so adding or removing items on
     * one filter leaves the other alone, but edits inside a shared item show in both.
     */
    public Filter copy() {
        Filter filter = new Filter();
        filter.type = this.type;
        filter.title = this.title;
        filter.desc = this.desc;
        filter.key = this.key;
        filter.value = this.value;
        filter.hidden = this.hidden;
        filter.setAllItems(allItems);
        filter.setSelectedItems(selectedItems);
        return filter;
    }
}
