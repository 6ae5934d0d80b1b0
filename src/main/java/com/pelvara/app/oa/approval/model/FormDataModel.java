/*
 * Represents one record of form data: an amount, an id, a map of field values, nested detail rows
 * of the same type and an optional relation. Equality and hashing cover all five fields, so two
 * records compare equal only when their values, child rows and relation all match.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.RelateModel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 表单数据得到 data字段
 */
public class FormDataModel implements Serializable {

    @Expose
    public String amount;
    @Expose
    public String id;
    @Expose
    public Map<String, Object> properties;   // 字段信息
    @Expose
    public List<FormDataModel> children;        // 明细字段
    @Expose
    public RelateModel relate;                                  // 关联数据；

    public String getAmount() {
        return amount;
    }

    public FormDataModel setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getId() {
        return id;
    }

    public FormDataModel setId(String id) {
        this.id = id;
        return this;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public FormDataModel setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return this;
    }

    public List<FormDataModel> getChildren() {
        return children;
    }

    public FormDataModel setChildren(List<FormDataModel> children) {
        this.children = children;
        return this;
    }

    public RelateModel getRelate() {
        return relate;
    }

    public FormDataModel setRelate(RelateModel relate) {
        this.relate = relate;
        return this;
    }

    /**
     * Starts with an empty insertion-ordered map and an empty list. The three-argument constructor
     * leaves children and relate null, so two otherwise identical records built these two ways are
     * not equal.
     */
    public FormDataModel() {
        properties = new LinkedHashMap<>();
        children = new LinkedList<>();
    }

    public FormDataModel(String amount, String id, Map<String, Object> properties) {
        this.amount = amount;
        this.id = id;
        this.properties = properties;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof FormDataModel) {
            FormDataModel target = (FormDataModel) o;
            // Each field pair is a null-safe comparison: if this field is null, the other must
            // also be null; otherwise equals decides. For example, id null against id "7" fails
            // the first clause, while "7" against "7" passes both. Properties compare as maps,
            // ignoring entry order, while children compare element by element in order,
            // recursively.
            if (((this.id == null && this.id == target.getId())
                    || (this.id != null))
                    && (this.id == null || this.id.equals(target.getId()))
                    && ((this.amount == null && this.amount == target.getAmount())
                    || (this.amount != null))
                    && (this.amount == null || this.amount.equals(target.getAmount()))
                    && ((this.properties == null && this.properties == target.getProperties())
                    || (this.properties != null))
                    && (this.properties == null || this.properties.equals(target.getProperties()))
                    && ((this.children == null && this.children == target.getChildren())
                    || (this.children != null))
                    && (this.children == null || this.children.equals(target.getChildren()))
                    && ((this.relate == null && this.relate == target.getRelate())
                    || (this.relate != null))
                    && (this.relate == null || this.relate.equals(target.getRelate())))
                result = true;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the usual multiply-by-31 scheme, with a
        // null field contributing 0, so equal records hash alike.
        int result = this.amount != null ? this.amount.hashCode() : 0;
        result = result * 31 + (this.id != null ? this.id.hashCode() : 0);
        result = result * 31 + (this.properties != null ? this.properties.hashCode() : 0);
        result = result * 31 + (this.children != null ? this.children.hashCode() : 0);
        result = result * 31 + (this.relate != null ? this.relate.hashCode() : 0);
        return result;
    }
}
