/*
 * Holds one selectable option: an integer index, its text and a checked flag. Equality and
 * hashCode use only the index, so two options with the same index but different text are equal.
 * Only index and content carry @Expose, so a Gson built to skip unexposed fields leaves checked
 * out.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

public class SelectData implements Serializable{
    @Expose
    public int index;
    @Expose
    public String content;
    public boolean checked = false;
    public SelectData(int index){
        this.index = index;
        this.content = "";
    }
    public SelectData(int index, String content){
        this.index = index;
        if (content == null)
            this.content = "";
        else
            this.content = content;
    }
    /**
     * The index must be stored as a String in the map and is parsed by StringUtils.toInt. Content
     * is taken as is and may be null here, unlike in the other constructors, and the option starts
     * checked.
     */
    public SelectData(Map<String, Object> map){
        this.index = StringUtils.toInt((String) map.get("index"));
        this.content = (String) map.get("content");
        checked = true;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectData that = (SelectData) o;

        return index == that.index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    public int getIndex() {
        return index;
    }

    public SelectData setIndex(int index) {
        this.index = index;
        return this;
    }

    public String getContent() {
        return content;
    }

    public SelectData setContent(String content) {
        this.content = content;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public SelectData setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }
}
