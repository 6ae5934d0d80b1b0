/*
 * A node of a cascading choice. It is Gson-exposed and Serializable so it can travel in a Bundle.
 * A chosen path is stored as a chain through each node's first child, and both text methods follow
 * that chain. Equality and hashing use only id, so list lookups match nodes by id alone.
 */
package com.pelvara.app.oa.approval.view.cascade;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CascadeData implements Serializable {
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public List<CascadeData> children = new ArrayList<>();

    public CascadeData() {

    }

    public CascadeData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Joins the names along the first-child chain with "-" and drops the trailing dash. For A with
     * child B with child C, the builder holds "A-B-C-" and the result is "A-B-C". The builder
     * always holds at least this node's name plus a dash.
     */
    public String getTextString() {
        StringBuilder textBuilder = new StringBuilder();
        append(textBuilder, this);
        return textBuilder.toString().substring(0, textBuilder.length() - 1);
    }

    /**
     * 获取最后一个选中元素的文本
     */
    public String getLeafTextString() {
        // Descends through first children to the deepest node and returns its name; a node with no
        // children returns its own name.
        if (children != null && !children.isEmpty()) {
            return children.get(0).getLeafTextString();
        }
        return name;
    }

    public void append(StringBuilder builder, CascadeData data) {
        if (data != null) {
            builder.append(data.name).append("-");
            if (data.children != null && !data.children.isEmpty()) {
                append(builder, data.children.get(0));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CascadeData that = (CascadeData) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
