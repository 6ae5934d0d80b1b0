/*
 * One option of a single- or multi-choice form field, carrying its text, selection and edit flags,
 * a linked leave type and extra input text. Every setter returns this, so calls can be chained.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;

/**
 * 表单单选，多选字段类型 选项Item
 */
public class ElementPropertyItem implements Serializable {

    private boolean selected;                           // 是否选中
    private String value;                               // 显示文本
    private boolean edit;                               // 是否是编辑控件
    /**
     * Starts at -1 until a leave type is assigned.
     */
    private int hrmLeaveType = -1;                      // 对应的leaveTypeId
    /**
     * Starts empty rather than null, so getAddInputText returns "" until it is set.
     */
    private String addInputText = "";                   // addInputText字段

    public ElementPropertyItem() {
    }

    /**
     * Builds an unselected, non-editable option with the given text; the no-arg constructor leaves
     * value null.
     */
    public ElementPropertyItem(String value) {
        this.value = value;
        this.selected = false;
        this.edit = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public ElementPropertyItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ElementPropertyItem setValue(String value) {
        this.value = value;
        return this;
    }

    public boolean isEdit() {
        return edit;
    }

    public ElementPropertyItem setEdit(boolean edit) {
        this.edit = edit;
        return this;
    }

    public int getHrmLeaveType() {
        return hrmLeaveType;
    }

    public ElementPropertyItem setHrmLeaveType(int hrmLeaveType) {
        this.hrmLeaveType = hrmLeaveType;
        return this;
    }

    public String getAddInputText() {
        return addInputText;
    }

    public ElementPropertyItem setAddInputText(String addInputText) {
        this.addInputText = addInputText;
        return this;
    }
}
