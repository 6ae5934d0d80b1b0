/*
 * Title, subtitle and brief text, all Gson-exposed; title and subtitle are also public fields, and
 * each setter returns this for chaining.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Meta implements Serializable {
    @Expose
    public String title;
    @Expose
    public String subtitle;
    @Expose
    private String brief;

    public String getTitle() {
        return title;
    }

    public Meta setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Meta setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getBrief() {
        return brief;
    }

    public Meta setBrief(String brief) {
        this.brief = brief;
        return this;
    }
}
